/*
 * Builds the home screen as a vertical list of cards, one per widget kind in a given order.
 * PantallaInicio walks that order and hands each kind to CuerpoWidget. CuerpoWidget wraps a body
 * in TarjetaWidget and picks the body with a when over Widget, reading its data from a
 * ContextoWidgets. Each branch falls back to Vacio when its data is null or empty. The alAbrir
 * callback is passed down unchanged so node rows and friend chips report the tapped node id, while
 * message rows take no taps.
 */
package com.callerix.close

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Orden de los widgets cuando no se indica otro. */
val ordenPorDefecto: List<Widget> = listOf(
    Widget.Resumen,
    Widget.Proximo,
    Widget.Recordatorios,
    Widget.Gente,
    Widget.Mensajes,
    Widget.Notas,
    Widget.Planes
)

/** Tarjeta con título que envuelve el contenido de un widget. */
@Composable
private fun TarjetaWidget(titulo: String, contenido: @Composable () -> Unit) {
    val ext = LocalExtra.current
    // The Surface paints the rounded background, and the inner Column draws the outline with the
    // same radius so the border follows the corners; change both shapes together.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Tokens.Radio.md),
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier.border(1.dp, ext.border, RoundedCornerShape(Tokens.Radio.md))
        ) {
            Text(
                text = titulo,
                modifier = Modifier.padding(
                    start = Tokens.Espacio.s4,
                    top = Tokens.Espacio.s3,
                    end = Tokens.Espacio.s4,
                    bottom = Tokens.Espacio.s2
                ),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium
            )
            // Bodies indent themselves with start padding s4 to line up with the title, so the
            // card adds no horizontal padding around them.
            contenido()
            // Closing gap so the last row or chip does not touch the card's bottom border.
            Spacer(Modifier.height(Tokens.Espacio.s2))
        }
    }
}

/**
 * Muted one-line message that every widget branch shows when it has nothing to list, inset like
 * the title.
 */
@Composable
private fun Vacio(texto: String) {
    val ext = LocalExtra.current
    Text(
        text = texto,
        modifier = Modifier.padding(horizontal = Tokens.Espacio.s4, vertical = Tokens.Espacio.s2),
        color = ext.textMuted,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * One tappable row for a node: a dot coloured by its type, its label, and an optional side note at
 * the end; with the default alAbrir a tap does nothing.
 */
@Composable
private fun FilaNodo(nodo: Nodo, apunte: String? = null, alAbrir: (Long) -> Unit = {}) {
    val ext = LocalExtra.current
    // clickable comes before padding, so the padded area is part of the touch target and the tap
    // reports nodo.id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { alAbrir(nodo.id) }
            .padding(horizontal = Tokens.Espacio.s4, vertical = Tokens.Espacio.s2),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(Tokens.Espacio.s2)
                .background(Tipos.de(nodo.type).color, CircleShape)
        )
        Spacer(Modifier.width(Tokens.Espacio.s3))
        // Weighted children are measured after the rest, so the note keeps its full width and a
        // long label is the one cut with an ellipsis.
        Text(
            text = nodo.label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A null note adds neither the text nor its spacer, so the label reaches the row's end.
        if (apunte != null) {
            Spacer(Modifier.width(Tokens.Espacio.s2))
            Text(
                text = apunte,
                color = ext.textMuted,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/** Ficha de un amigo: su inicial en un círculo y el nombre de pila debajo. */
@Composable
private fun FichaAmigo(amigo: Nodo, alAbrir: (Long) -> Unit = {}) {
    // Chip for the people strip: a fixed 72dp width keeps every chip the same size in the row.
    val ext = LocalExtra.current
    Column(
        modifier = Modifier
            .width(72.dp)
            .clickable { alAbrir(amigo.id) }
            .padding(vertical = Tokens.Espacio.s1),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(Tokens.Nodo.friend, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // take(1) on an empty label yields an empty string, leaving the circle blank; "ana"
            // shows "A".
            Text(
                text = amigo.label.take(1).uppercase(),
                color = Tokens.Oscuro.onPrimary,
                style = MaterialTheme.typography.titleMedium
            )
        }
        Spacer(Modifier.height(Tokens.Espacio.s1))
        // substringBefore returns the whole label when there is no space, so "Ana López" shows
        // "Ana" and "Ana" stays "Ana".
        Text(
            text = amigo.label.substringBefore(' '),
            color = ext.textMuted,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** Cuerpo concreto de cada widget, dentro de su tarjeta. */
@Composable
fun CuerpoWidget(
    widget: Widget,
    ctx: ContextoWidgets,
    hoy: String,
    alAbrir: (Long) -> Unit = {}
) {
    // Only the messages branch reads ext, for the muted preview line.
    val ext = LocalExtra.current
    // The card title is the widget's own label, so every kind gets the same header whatever its
    // body shows.
    TarjetaWidget(widget.etiqueta) {
        when (widget) {
            Widget.Resumen -> {
                // Copying into a local lets the compiler treat it as non-null after the check
                // below.
                val s = ctx.stats
                if (s == null) {
                    Vacio("Sin datos todavía.")
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Tokens.Espacio.s4),
                        horizontalArrangement = Arrangement.spacedBy(Tokens.Espacio.s5),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Three headline figures side by side, each a number over a muted word.
                        Cifra(valor = s.nodosTotal.toString(), etiqueta = "nodos")
                        Cifra(valor = s.aristasTotal.toString(), etiqueta = "vínculos")
                        // Counts distinct type keys, not nodes; {note=3, plan=5} gives 2.
                        Cifra(valor = s.porTipo.size.toString(), etiqueta = "tipos")
                    }
                    Spacer(Modifier.height(Tokens.Espacio.s3))
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = Tokens.Espacio.s4),
                        horizontalArrangement = Arrangement.spacedBy(Tokens.Espacio.s2)
                    ) {
                        // Highest count first; sortedByDescending is stable, so equal counts keep
                        // the map's order. {note=3, plan=5} gives plan 5 then note 3.
                        val entradas = s.porTipo.entries.sortedByDescending { it.value }
                        items(entradas.size) { i ->
                            val (tipo, count) = entradas[i]
                            val t = Tipos.de(tipo)
                            // Pill tinted with the type colour at 14% alpha, with a 6dp dot of the
                            // full colour in front of the label.
                            Surface(
                                shape = CircleShape,
                                color = t.color.copy(alpha = 0.14f)
                            ) {
                                Row(
                                    modifier = Modifier.padding(
                                        horizontal = Tokens.Espacio.s2,
                                        vertical = Tokens.Espacio.s1
                                    ),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .size(6.dp)
                                            .background(t.color, CircleShape)
                                    )
                                    Spacer(Modifier.width(Tokens.Espacio.s1))
                                    // The type key is shown as stored, followed by its count, as
                                    // in "plan 5".
                                    Text(
                                        text = "$tipo $count",
                                        color = MaterialTheme.colorScheme.onSurface,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            }
                        }
                    }
                }
            }

            Widget.Proximo -> {
                // The list and its order come from ctx, which is given the hoy string as passed in
                // by the caller.
                val l = ctx.proximos(hoy)
                if (l.isEmpty()) {
                    Vacio("Nada con fecha próxima.")
                } else {
                    // The first five characters of nodeDate (the year) are dropped for the side
                    // note; a value shorter than that gives an empty note. A null date shows no
                    // note.
                    l.forEach { n -> FilaNodo(n, apunte = n.nodeDate?.drop(5), alAbrir) }
                }
            }

            Widget.Recordatorios -> {
                // Dates are compared as strings, and sortedBy places null dates before any dated
                // one, so undated reminders lead the list. At most six are shown.
                val l = ctx.nodos.filter { it.type == "reminder" }
                    .sortedBy { it.nodeDate }
                    .take(6)
                if (l.isEmpty()) {
                    Vacio("Sin recordatorios.")
                } else {
                    // Same five-character cut as the upcoming list.
                    l.forEach { n -> FilaNodo(n, apunte = n.nodeDate?.drop(5), alAbrir) }
                }
            }

            Widget.Gente -> {
                if (ctx.amigos.isEmpty()) {
                    Vacio("Sin contactos todavía.")
                } else {
                    // Friends scroll sideways in the order ctx.amigos holds them, each chip
                    // opening its node through alAbrir.
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = Tokens.Espacio.s4),
                        horizontalArrangement = Arrangement.spacedBy(Tokens.Espacio.s2)
                    ) {
                        items(ctx.amigos.size) { i ->
                            FichaAmigo(ctx.amigos[i], alAbrir)
                        }
                    }
                }
            }

            Widget.Mensajes -> {
                if (ctx.conversaciones.isEmpty()) {
                    Vacio("Sin conversaciones.")
                } else {
                    // Only the first five conversations in ctx order are shown, and these rows
                    // have no click handler.
                    ctx.conversaciones.take(5).forEach { c ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = Tokens.Espacio.s4,
                                    vertical = Tokens.Espacio.s2
                                ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Avatar circle with the friend's initial, a smaller version of the
                            // friend chip.
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .background(Tokens.Nodo.friend, CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = c.friend.label.take(1).uppercase(),
                                    color = Tokens.Oscuro.onPrimary,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            Spacer(Modifier.width(Tokens.Espacio.s3))
                            // Weight lets name and preview take the width left after the avatar
                            // and badge, cutting long text with an ellipsis.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = c.friend.label,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodyLarge,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // A conversation with no last item shows a dash instead of a
                                // preview.
                                Text(
                                    text = c.last?.vistaPrevia ?: "—",
                                    color = ext.textMuted,
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                            // The badge appears only for a count above zero, so zero shows
                            // nothing.
                            if (c.count > 0) {
                                Badge { Text(c.count.toString()) }
                            }
                        }
                    }
                }
            }

            Widget.Notas -> {
                // Unlike the lists above, the result of deTipo is not cut here, so every node it
                // returns gets a row, without a side note.
                val l = ctx.deTipo(arrayOf("note", "thought", "say"))
                if (l.isEmpty()) {
                    Vacio("Sin notas aún.")
                } else {
                    l.forEach { n -> FilaNodo(n, alAbrir = alAbrir) }
                }
            }

            Widget.Planes -> {
                // Same layout as notes, for the plan and goal types.
                val l = ctx.deTipo(arrayOf("plan", "goal"))
                if (l.isEmpty()) {
                    Vacio("Sin planes.")
                } else {
                    l.forEach { n -> FilaNodo(n, alAbrir = alAbrir) }
                }
            }
        }
    }
}

/**
 * Number over a muted caption, the number in the theme's primary colour; used for the summary
 * figures.
 */
@Composable
private fun Cifra(valor: String, etiqueta: String) {
    val ext = LocalExtra.current
    Column {
        Text(
            text = valor,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = etiqueta,
            color = ext.textMuted,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/** Pantalla de inicio: las tarjetas de los widgets en el orden dado. */
@Composable
fun PantallaInicio(
    ctx: ContextoWidgets,
    hoy: String,
    orden: List<Widget> = ordenPorDefecto,
    alAbrir: (Long) -> Unit = {}
) {
    // Full-screen surface so the background colour shows behind and between the cards.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Outer padding s4 on all sides and s3 between cards.
        LazyColumn(
            contentPadding = PaddingValues(Tokens.Espacio.s4),
            verticalArrangement = Arrangement.spacedBy(Tokens.Espacio.s3)
        ) {
            // One card per entry of orden: a repeated kind shows twice, and an empty list shows
            // only the closing spacer.
            items(orden.size) { i ->
                CuerpoWidget(orden[i], ctx, hoy, alAbrir)
            }
            // Espacio al final de la lista.
            item { Spacer(Modifier.height(64.dp)) }
        }
    }
}
