/*
 * Renders the detail screen for one node from a DetalleNodo: a top bar with close, edit and delete
 * actions, a header with type and status chips and the title, a body card, and a list of clickable
 * connected nodes. The screen holds no state of its own. Every action is passed up through the
 * callbacks, and the system back gesture goes to the same alCerrar as the close button. ChipTipo
 * and the private Dato are the building blocks used inside the lazy list.
 */
package com.callerix.close

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.unit.dp

/** Chip con icono + color del tipo de nodo. */
@Composable
fun ChipTipo(clave: String, modifier: Modifier = Modifier) {
    // Tipos.de resolves the key into the icon, label and colour shown here. The same colour is
    // used at full strength for the text and at 16% alpha for the background, so each type gets a
    // tinted pill.
    val t = Tipos.de(clave)
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(Tokens.Radio.sm),
        color = t.color.copy(alpha = 0.16f),
    ) {
        Text(
            text = "${t.icono} ${t.etiqueta}",
            modifier = Modifier.padding(horizontal = Tokens.Espacio.s2, vertical = Tokens.Espacio.s1),
            color = t.color,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * One label/value row of the data section. The label has a fixed 110 dp width, so values line up
 * in a column across all rows whatever the label length.
 */
@Composable
private fun Dato(etiqueta: String, valor: String) {
    val extra = LocalExtra.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Tokens.Espacio.s1),
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = etiqueta,
            modifier = Modifier.width(110.dp),
            color = extra.textMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = valor,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Pantalla de detalle de un nodo con su contenido y sus conexiones.
 * `alAbrirVecino` recibe el id del nodo conectado que se quiere abrir.
 */
@Composable
fun DetalleNodoScreen(
    detalle: DetalleNodo,
    alCerrar: () -> Unit,
    alEditar: () -> Unit,
    alBorrar: () -> Unit,
    alAbrirVecino: (Long) -> Unit,
) {
    // Intercepts system back so that it closes the screen the same way as the top bar's close
    // button, instead of leaving it to the default handling.
    BackHandler { alCerrar() }
    val n = detalle.node
    val extra = LocalExtra.current
    // The result is null-checked below. A null lookup means the header shows only the type chip.
    val estado = Tipos.estado(n.status)

    // The scaffold's inner padding is applied to the LazyColumn so the list starts below the top
    // bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Tipos.de(n.type).etiqueta) },
                navigationIcon = {
                    IconButton(onClick = alCerrar) { Iconos.Cerrar }
                },
                actions = {
                    IconButton(onClick = alEditar) { Iconos.Editar }
                    IconButton(onClick = alBorrar) { Iconos.Eliminar }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { relleno ->
        LazyColumn(
            modifier = Modifier
                .padding(relleno)
                .fillMaxSize(),
            contentPadding = PaddingValues(Tokens.Espacio.s4),
            verticalArrangement = Arrangement.spacedBy(Tokens.Espacio.s3),
        ) {
            // Cabecera: chips + título
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ChipTipo(n.type)
                    // The spacer sits inside the let, so there is no stray gap after the type chip
                    // when there is no status. The status pill repeats ChipTipo's styling without
                    // an icon.
                    estado?.let {
                        Spacer(Modifier.width(Tokens.Espacio.s2))
                        Surface(
                            shape = RoundedCornerShape(Tokens.Radio.sm),
                            color = it.color.copy(alpha = 0.16f),
                        ) {
                            Text(
                                it.etiqueta,
                                modifier = Modifier.padding(
                                    horizontal = Tokens.Espacio.s2, vertical = Tokens.Espacio.s1,
                                ),
                                color = it.color,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(Tokens.Espacio.s2))
                Text(
                    n.label,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }

            // Cuerpo: contenido (plano) o badge cifrado, + datos
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(Tokens.Radio.md),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    // The border is drawn before the padding in the modifier chain, so it hugs the
                    // Surface's edge while the content sits inset inside it.
                    Column(
                        modifier = Modifier
                            .border(1.dp, extra.border, RoundedCornerShape(Tokens.Radio.md))
                            .padding(Tokens.Espacio.s4),
                    ) {
                        // The branch order decides the text. The encrypted flag wins even if body
                        // has text, and only then is an empty or whitespace body treated as
                        // missing. For example, a body of "   " on an unencrypted node shows "Sin
                        // contenido.".
                        if (n.cifrado) {
                            Text(
                                "🔒 Este contenido está cifrado en tu dispositivo. El servidor no puede leerlo.",
                                color = extra.textMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        } else if (n.body.isNullOrBlank()) {
                            Text(
                                "Sin contenido.",
                                color = extra.textMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        } else {
                            Text(
                                n.body,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                        // The divider and data rows appear only when at least one of the three
                        // fields is present, so no divider is ever shown with nothing under it.
                        // recurring on its own does not open this section.
                        if (n.phone != null || n.nodeDate != null || n.createdAt != null) {
                            Spacer(Modifier.height(Tokens.Espacio.s3))
                            HorizontalDivider(color = extra.borderSoft)
                            Spacer(Modifier.height(Tokens.Espacio.s2))
                            n.phone?.let { Dato("Teléfono", it) }
                            // recurring only changes the row's label. The date string is shown as
                            // stored in both cases.
                            n.nodeDate?.let { Dato(if (n.recurring) "Cada año" else "Fecha", it) }
                            // substringBefore(' ') keeps the text up to the first space, so a
                            // value "A B" shows as "A". A value with no space is shown whole.
                            n.createdAt?.let { Dato("Creado", it.substringBefore(' ')) }
                        }
                    }
                }
            }

            // Conexiones
            if (detalle.neighbors.isNotEmpty()) {
                // The heading shows the neighbour count, e.g. three neighbours give "Conectado con
                // 3". It is skipped along with the list when there are none.
                item {
                    Text(
                        "Conectado con ${detalle.neighbors.size}",
                        modifier = Modifier.padding(top = Tokens.Espacio.s2),
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                // One card per neighbour, in list order. Tapping a card passes only that
                // neighbour's id to alAbrirVecino and leaves navigation to the caller.
                items(detalle.neighbors) { vecino ->
                    Card(
                        onClick = { alAbrirVecino(vecino.id) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(Tokens.Radio.md),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    ) {
                        Row(
                            modifier = Modifier
                                .border(1.dp, extra.border, RoundedCornerShape(Tokens.Radio.md))
                                .padding(Tokens.Espacio.s3),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            ChipTipo(vecino.type)
                            Spacer(Modifier.width(Tokens.Espacio.s2))
                            // weight(1f) gives this column all the width left over after the chip,
                            // which keeps the trailing icon pinned to the card's right edge even
                            // with long labels.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    vecino.label,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // The relation is the label of the edge that joins the neighbour to
                                // this node. A neighbour with no labelled edge shows just its label,
                                // with no second line.
                                detalle.edges.find { setOf(it.sourceId, it.targetId) == setOf(n.id, vecino.id) }?.label?.let {
                                    // The set comparison matches an edge whichever direction it
                                    // points, and find takes the first matching edge. An edge
                                    // whose label is null also produces no second line.
                                    Text(
                                        it,
                                        color = extra.textMuted,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                            // Trailing icon drawn at the end of the row; the whole card is the tap
                            // target, not the icon.
                            Iconos.Abrir
                        }
                    }
                }
            }

            // Extra empty space after the last item, on top of the list's content padding, so the
            // final card is not flush against the bottom edge.
            item { Spacer(Modifier.height(Tokens.Espacio.s5)) }
        }
    }
}
