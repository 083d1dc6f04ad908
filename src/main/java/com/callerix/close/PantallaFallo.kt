/*
 * Shows the crash screen with a fixed title, a short instruction and the crash text, then a
 * full-width "Continuar" button that runs alContinuar. The text arrives ready-made in traza, so
 * this screen does no file reading or formatting itself. Colours come from MaterialTheme and
 * LocalExtra inside the TotopoTheme wrapper. The trace sits in a scrollable, selectable monospace
 * panel so it can be copied.
 */
package com.callerix.close

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Pantalla que muestra la traza de un fallo no controlado. La traza se puede seleccionar
 * para copiarla; el botón invoca [alContinuar].
 */
@Composable
fun PantallaFallo(traza: String, alContinuar: () -> Unit) {
    TotopoTheme(true) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(modifier = Modifier.fillMaxSize().padding(Tokens.Espacio.s4)) {
                Text("La app se cerró sola", color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(Tokens.Espacio.s1))
                Text("Esto es lo que pasó. Cópialo o hazle una foto y mándalo.",
                    color = LocalExtra.current.textMuted, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(Tokens.Espacio.s3))
                // weight(1f) gives the trace panel all the height the title, spacers and button
                // leave, so a long trace never pushes the button off screen.
                Surface(modifier = Modifier.weight(1f).fillMaxWidth(),
                    color = MaterialTheme.colorScheme.surface) {
                    // SelectionContainer lets the user long-press and copy the trace text.
                    SelectionContainer {
                        // The scroll sits on the Text, so only the trace moves; padding is applied
                        // after verticalScroll, so it scrolls with the text.
                        Text(traza,
                            modifier = Modifier.verticalScroll(rememberScrollState()).padding(Tokens.Espacio.s3),
                            color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp, lineHeight = 15.sp,
                            fontFamily = FontFamily.Monospace)
                    }
                }
                Spacer(Modifier.height(Tokens.Espacio.s3))
                // The button only calls alContinuar; whatever happens next is up to the caller.
                Button(onClick = alContinuar, modifier = Modifier.fillMaxWidth().height(52.dp)) { Text("Continuar") }
            }
        }
    }
}
