/*
 * Draws the app's root interface with Compose: App wraps everything in the theme and shows either
 * the login form or the main shell, depending on estado.pantalla. The login screen keeps the typed
 * user and key in its own state. It hands them to estado.entrar on a coroutine scope tied to the
 * screen, and shows estado.error and estado.cargando while that runs. PantallaCirculo asks estado
 * for a first load when it has no nodes and passes nodes and links to CirculoScreen. It lays a
 * spinner and an error banner over the graph. The shared EstadoApp is the only state these screens
 * read and change.
 */
package com.callerix.close

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Raíz compartida de Totopo. Resuelve los dos estados raíz:
 * - [EstadoApp.Pantalla.Acceso]: formulario de usuario y clave.
 * - [EstadoApp.Pantalla.Circulo]: el [Shell] de la aplicación.
 */
@Composable
fun App(estado: EstadoApp = remember { EstadoApp() }) {
    TotopoTheme(true) {
        // Screens are switched only by reading estado.pantalla, so whatever changes that value
        // makes this when recompose into the other screen, with no navigation call here.
        when (estado.pantalla) {
            EstadoApp.Pantalla.Acceso -> PantallaAcceso(estado)
            EstadoApp.Pantalla.Circulo -> Shell(estado)
        }
    }
}

@Composable
private fun PantallaAcceso(estado: EstadoApp) {
    val extra = LocalExtra.current
    // The scope is bound to this composable, so a pending entrar call is cancelled if the login
    // screen leaves composition.
    val alcance = rememberCoroutineScope()
    // remember keeps the typed text across recompositions, but it starts empty again whenever this
    // screen re-enters composition.
    var usuario by remember { mutableStateOf("") }
    var clave by remember { mutableStateOf("") }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(Tokens.Espacio.s5),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Totopo",
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Text(
                "Tu grafo de personas y contexto",
                style = MaterialTheme.typography.bodyMedium,
                color = extra.textMuted,
            )
            Spacer(Modifier.height(Tokens.Espacio.s6))
            OutlinedTextField(
                value = usuario,
                onValueChange = { usuario = it },
                label = { Text("Usuario") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(Tokens.Espacio.s3))
            OutlinedTextField(
                value = clave,
                onValueChange = { clave = it },
                label = { Text("Clave") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions =
                    KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                modifier = Modifier.fillMaxWidth(),
            )
            // The spacer sits inside let, so no gap is drawn when there is no error.
            estado.error?.let { mensaje ->
                Spacer(Modifier.height(Tokens.Espacio.s3))
                Text(mensaje, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(Tokens.Espacio.s5))
            // Only the user is trimmed; the key is sent exactly as typed. The isNotBlank checks
            // block a key of only spaces, but " abc " passes unchanged. The button is also
            // disabled while estado.cargando is true.
            Button(
                onClick = {
                    alcance.launch { estado.entrar(usuario.trim(), clave) }
                },
                enabled = !estado.cargando && usuario.isNotBlank() && clave.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                // The spinner replaces the label while loading, and the fixed 52dp height keeps
                // the button's size steady between the two states.
                if (estado.cargando) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text("Entrar")
                }
            }
            Spacer(Modifier.height(Tokens.Espacio.s4))
            Text(
                "El contenido se cifra en tu dispositivo. El servidor nunca lo ve.",
                style = MaterialTheme.typography.labelSmall,
                color = extra.textMuted,
            )
        }
    }
}

@Composable
internal fun PantallaCirculo(estado: EstadoApp) {
    val alcance = rememberCoroutineScope()
    // Primera carga si aún no hay nodos.
    LaunchedEffect(Unit) {
        if (estado.nodos.isEmpty()) estado.recargar()
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        CirculoScreen(
            nodos = estado.nodos,
            vinculosTotales = estado.vinculos,
            alAbrir = { id -> alcance.launch { abrirNodoAction(estado, id) } },
        )
        // The full-screen spinner covers only the first load; if nodes exist, a reload leaves the
        // current graph visible with no overlay.
        if (estado.cargando && estado.nodos.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        // The banner is declared last in the Box, so it draws above the graph and the spinner,
        // pinned to the bottom.
        estado.error?.let { mensaje ->
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(Tokens.Espacio.s4),
                color = MaterialTheme.colorScheme.error,
            ) {
                Text(
                    mensaje,
                    modifier = Modifier.padding(Tokens.Espacio.s3),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
    }
}
