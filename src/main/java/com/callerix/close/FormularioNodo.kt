/*
 * Shows a full-screen form that creates a node when original is null and edits it otherwise. Each
 * field lives in its own remembered state, seeded from original or from defaults, and the chip
 * rows and text fields change that state. Save passes all seven values to alGuardar, and back, the
 * close icon and Cancel all go to alCancelar. The three predicates at the end decide from tipo
 * whether the phone, date and recurrence, or status controls appear. A hidden field keeps its
 * value and is still sent.
 */
package com.callerix.close

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip

/** Formulario full-screen de nodo. Crear o editar. Body plano. */
@Composable
fun FormularioNodo(
    original: Nodo? = null,
    tipoInicial: String = "note",
    guardando: Boolean = false,
    alCancelar: () -> Unit,
    alGuardar: (
        tipo: String,
        etiqueta: String,
        body: String?,
        phone: String?,
        nodeDate: String?,
        recurring: Boolean,
        status: String?,
    ) -> Unit,
) {
    // remember has no key here, so every field is seeded only on first composition. If the caller
    // later passes a different original while this form stays in place, the fields keep their
    // earlier values.
    var tipo by remember { mutableStateOf(original?.type ?: tipoInicial) }
    var etiqueta by remember { mutableStateOf(original?.label ?: "") }
    // An encrypted body starts empty, so its stored text is never put in the field. If the field
    // is left blank, save sends null for the body.
    var cuerpo by remember { mutableStateOf(if (original?.cifrado == true) "" else (original?.body ?: "")) }
    var telefono by remember { mutableStateOf(original?.phone ?: "") }
    var fecha by remember { mutableStateOf(original?.nodeDate ?: "") }
    var recurrente by remember { mutableStateOf(original?.recurring ?: false) }
    // estado may stay null. The status chips show null as "active", but null is what gets sent
    // unless a chip is tapped.
    var estado by remember { mutableStateOf(original?.status) }

    // This chooses the title text. It is true for any non-null original, encrypted or not.
    val editando = original != null
    val extra = LocalExtra.current
    // The system back gesture does the same as the close icon and saves nothing.
    BackHandler(onBack = alCancelar)

    // Save is enabled only while not saving and while the title has a non-space character. It
    // sends the title trimmed, and body, phone and date trimmed with blank turned into null, so a
    // date of "  " arrives as null. It sends tipo, recurrente and estado exactly as held.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(if (editando) "Editar" else "Nuevo nodo") },
                navigationIcon = { IconButton(onClick = alCancelar) { ic(LucideX) } },
                actions = {
                    TextButton(
                        enabled = !guardando && etiqueta.isNotBlank(),
                        onClick = {
                            alGuardar(
                                tipo,
                                etiqueta.trim(),
                                cuerpo.trim().ifBlank { null },
                                telefono.trim().ifBlank { null },
                                fecha.trim().ifBlank { null },
                                recurrente,
                                estado,
                            )
                        },
                    ) { Text(if (guardando) "Guardando…" else "Guardar") }
                },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Tokens.Espacio.s4),
            verticalArrangement = Arrangement.spacedBy(Tokens.Espacio.s3),
        ) {
            // Selector de tipo.
            Text("Tipo", style = MaterialTheme.typography.labelSmall, color = extra.textMuted)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Tokens.Espacio.s2)) {
                // The selected chip is the one whose key equals tipo. An unknown type from
                // original keeps its key but highlights no chip.
                items(Tipos.todos) { t ->
                    val activo = t.clave == tipo
                    // clip comes before background so the highlight is rounded. padding comes
                    // after clickable, so the whole padded pill responds to taps.
                    Text(
                        text = t.etiqueta,
                        style = MaterialTheme.typography.labelMedium,
                        color = if (activo) MaterialTheme.colorScheme.onPrimary else extra.textMuted,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(if (activo) MaterialTheme.colorScheme.primary else extra.surface2)
                            .clickable { tipo = t.clave }
                            .padding(horizontal = Tokens.Espacio.s3, vertical = Tokens.Espacio.s2),
                    )
                }
            }

            // This is the only field the save button depends on. Whitespace alone keeps save
            // disabled, and the saved value is trimmed.
            OutlinedTextField(value = etiqueta, onValueChange = { etiqueta = it }, label = { Text("Título") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = cuerpo,
                onValueChange = { cuerpo = it },
                label = { Text("Contenido") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
            // The warning depends only on original being encrypted, so it stays visible even after
            // the user types new content.
            if (original?.cifrado == true) {
                Text("🔒 El contenido original está cifrado y no se muestra. Si escribes algo aquí, lo reemplazarás.", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
            }

            // The phone field appears only for "friend". Switching to another type hides it but
            // keeps telefono, which is still sent on save.
            if (pideTelefono(tipo)) {
                OutlinedTextField(value = telefono, onValueChange = { telefono = it }, label = { Text("Teléfono (para recordatorios)") }, placeholder = { Text("+34600000000") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            if (pideFecha(tipo)) {
                // The date is free text with no parsing or checking here. The placeholder only
                // shows the expected shape, and the trimmed string is passed on as typed.
                OutlinedTextField(value = fecha, onValueChange = { fecha = it }, label = { Text("Fecha y hora") }, placeholder = { Text("2026-12-05 18:00") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // recurrente is sent even when the date block is hidden, so a value ticked
                    // under one type survives a switch to another.
                    Checkbox(checked = recurrente, onCheckedChange = { recurrente = it })
                    Text("Se repite cada año", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium)
                }
            }
            if (pideEstado(tipo)) {
                Text("Estado", style = MaterialTheme.typography.labelSmall, color = extra.textMuted)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(Tokens.Espacio.s2)) {
                    // With estado null, the "active" chip is highlighted. Tapping any chip stores
                    // its key, after which null no longer applies.
                    items(Tipos.estados) { est ->
                        val activo = (estado ?: "active") == est.clave
                        Text(
                            text = est.etiqueta,
                            style = MaterialTheme.typography.labelMedium,
                            color = if (activo) MaterialTheme.colorScheme.onPrimary else extra.textMuted,
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(if (activo) MaterialTheme.colorScheme.primary else extra.surface2)
                                .clickable { estado = est.clave }
                                .padding(horizontal = Tokens.Espacio.s3, vertical = Tokens.Espacio.s2),
                        )
                    }
                }
            }
            // This extra space at the end of the scrolling column keeps the last control from
            // sitting at the very edge.
            Spacer(Modifier.height(Tokens.Espacio.s8))
        }
    }
}

/**
 * Only "friend" asks for a phone. It is also one of the four types that ask for a date.
 */
private fun pideTelefono(tipo: String) = tipo == "friend"

/**
 * For these four types the form shows the date field and the yearly-repeat checkbox. Any other
 * type shows neither.
 */
private fun pideFecha(tipo: String) = tipo == "friend" || tipo == "event" || tipo == "reminder" || tipo == "plan"

/**
 * "plan" appears here and in pideFecha, so a plan shows both date and status controls. A type not
 * listed in any predicate shows only title and content.
 */
private fun pideEstado(tipo: String) = tipo == "goal" || tipo == "topic" || tipo == "plan"
