/*
 * Shell composes exactly one screen from the shared EstadoApp: an open form (creating, or editing
 * a node) comes first, then an open node detail, and otherwise a scaffold with a bottom bar over
 * the Seccion entries. The early returns mean the bar and the snackbar host are not composed while
 * a form or a detail is showing. The suspend actions for saving, deleting and opening all run in
 * one coroutine scope tied to this composition. Leaving Shell cancels any of them still running.
 */
package com.callerix.close

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * La app con sesión: una barra inferior sobre [Seccion]. Mientras hay un formulario abierto
 * ([EstadoApp.creando] o [EstadoApp.editando]) o una ficha ([EstadoApp.detalle]), esa ocupa la
 * pantalla, el formulario antes que la ficha.
 */
@Composable
fun Shell(estado: EstadoApp) {
    // The scope is kept across recompositions and is cancelled when Shell leaves the composition.
    val alcance = rememberCoroutineScope()
    val avisos = remember { SnackbarHostState() }
    // This state is remembered before the early returns, so the chosen tab survives opening and
    // closing a form or a detail. It is not stored in EstadoApp.
    var seccion by remember { mutableStateOf(Seccion.Inicio) }
    // The detail's neighbour cards and PantallaInicio share this lambda. Each call launches its
    // own abrirNodoAction, so two quick taps start two separate loads.
    val abrir: (Long) -> Unit = { id -> alcance.launch { abrirNodoAction(estado, id) } }
    // Primera carga si aún no hay nodos, sea cual sea la pestaña que se vea primero.
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time Shell enters the composition, not on every
        // recomposition.
        if (estado.nodos.isEmpty()) estado.recargar()
    }
    // These are copied into locals so the null checks below narrow them. The lambdas further down
    // capture these snapshots instead of reading estado again.
    val detalle = estado.detalle
    val editando = estado.editando
    // The form wins even when a detail is also open. When creating, editando is null and the form
    // gets no original.
    if (estado.creando || editando != null) {
        // El formulario da null en un campo vacío; guardarAction toma "".
        FormularioNodo(
            original = editando,
            guardando = estado.guardando,
            alCancelar = estado::cerrarFormulario,
            alGuardar = { tipo, etiqueta, cuerpo, telefono, fecha, recurrente, est ->
                alcance.launch {
                    // orEmpty turns each null into "", so guardarAction always gets non-null
                    // strings for body, phone, date and status. Type, label and the recurring flag
                    // pass through unchanged.
                    guardarAction(
                        estado, tipo, etiqueta, cuerpo.orEmpty(), telefono.orEmpty(),
                        fecha.orEmpty(), recurrente, est.orEmpty(),
                    )
                }
            },
        )
        return
    }
    if (detalle != null) {
        // Edit gets the node from the captured detail, while delete gets the whole detail.
        DetalleNodoScreen(
            detalle,
            alCerrar = estado::cerrarDetalle,
            alEditar = { estado.editarNodo(detalle.node) },
            alBorrar = { alcance.launch { borrarNodoAction(estado, detalle) } },
            alAbrirVecino = abrir,
        )
        return
    }
    Scaffold(
        snackbarHost = { SnackbarHost(avisos) },
        bottomBar = {
            NavigationBar {
                // The bar shows the entries in declaration order, one item per entry.
                Seccion.entries.forEach { s ->
                    NavigationBarItem(
                        selected = s == seccion,
                        onClick = {
                            // Capturar e Inbox son acciones: no cambian la pestaña visible.
                            when (s) {
                                // This is called directly on the click, not launched. Capturar
                                // therefore never becomes the selected tab.
                                Seccion.Capturar -> nuevoNodoAction(estado)
                                Seccion.Inbox -> alcance.launch { mostrarPendienteAction(avisos) }
                                else -> seccion = s
                            }
                        },
                        icon = { Icon(s.icono, contentDescription = null) },
                        label = { Text(s.etiqueta) },
                    )
                }
            }
        },
    ) { relleno ->
        Box(modifier = Modifier.padding(relleno).fillMaxSize(), contentAlignment = Alignment.Center) {
            // Any section other than Grafo and Mas shows PantallaInicio. The date is LocalDate's
            // ISO text, worked out again on every recomposition.
            when (seccion) {
                Seccion.Grafo -> PantallaCirculo(estado)
                Seccion.Mas -> Button(onClick = estado::salir) { Text("Cerrar sesión") }
                else -> PantallaInicio(estado.contexto, LocalDate.now().toString(), alAbrir = abrir)
            }
        }
    }
}
