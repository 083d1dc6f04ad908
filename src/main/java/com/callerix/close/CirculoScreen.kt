/*
 * Renders a scrollable list of node cards and defines fixed node, friend and widget-context lists
 * to feed it. CirculoScreen builds a LazyColumn with three parts: a header showing the node count
 * and an optional link total, one TarjetaNodo per node, and a trailing spacer. Each card takes its
 * colours from LocalExtra and its spacing and radius from Tokens. Tapping a card hands the node id
 * to the alAbrir callback. contextoDeEjemplo indexes into amigosDeEjemplo, so that list must keep
 * at least three entries.
 */
package com.callerix.close

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Nodos de muestra para la lista navegable del círculo.
 */
val nodosDeEjemplo = listOf(
    Nodo(1, "friend", "Mariana", nodeDate = "2026-03-04", phone = "555…"),
    Nodo(2, "note", "Idea para el manifiesto", "enc:v1:c2VjcmV0bw=="),
    Nodo(3, "plan", "Viaje a Oaxaca", "Reservar hospedaje antes del viernes"),
    Nodo(4, "thought", "Sobre la privacidad", "enc:v1:b3RyYQ=="),
    Nodo(5, "reminder", "Llamar al dentista", "Cita de control pendiente"),
    Nodo(6, "topic", "Arquitectura agent-native", "Notas sueltas del diseño"),
    Nodo(7, "message", "Oye te marqué, ¿todo bien?", "enc:v1:bWVuc2FqZQ=="),
    Nodo(8, "like", "Helgoland — Carlo Rovelli"),
)

/**
 * Amigos de muestra para las vistas sociales.
 */
val amigosDeEjemplo = listOf(
    Nodo(110, "friend", "Diego", nodeDate = "1993-02-15", body = "enc:v1:ZGllZ28="),
    Nodo(111, "friend", "Mariana Ruiz", nodeDate = "2026-03-04"),
    Nodo(112, "friend", "Pavel", phone = "+52 81 0000 0000"),
    Nodo(113, "friend", "Sofía Ramírez"),
    Nodo(114, "friend", "Beto"),
)

/**
 * Each conversation points at a friend by list position (index 2, then index 0), so reordering
 * amigosDeEjemplo changes who each conversation belongs to. The stats figures are literals and are
 * not computed from nodos (13 entries) or aristas (empty), so editing those lists leaves them
 * unchanged.
 */
val contextoDeEjemplo = ContextoWidgets(
    // Los nodos de muestra reúnen los dos conjuntos anteriores.
    nodos = nodosDeEjemplo + amigosDeEjemplo,
    aristas = emptyList(),
    amigos = amigosDeEjemplo,
    conversaciones = listOf(
        Conversacion(friend = amigosDeEjemplo[2], last = UltimoMensaje(text = "Oye te marqué, ¿todo bien?"), count = 1),
        Conversacion(friend = amigosDeEjemplo[0], last = UltimoMensaje(text = "enc:v1:bWVuc2FqZQ=="), count = 3),
    ),
    stats = Estadisticas(
        porTipo = mapOf(
            "note" to 15, "like" to 11, "friend" to 10, "reminder" to 8,
            "say" to 6, "update" to 6, "plan" to 5, "tag" to 5,
        ),
        nodosTotal = 84,
        aristasTotal = 145,
    ),
)

/**
 * The link count appears only when vinculos is above zero. The caller's modifier is applied first,
 * then width filling and the click handler are chained after it.
 */
@Composable
fun TarjetaNodo(
    nodo: Nodo,
    vinculos: Int = 0,
    alAbrir: (Long) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val extra = LocalExtra.current
    // The click handler sits on the outer Surface, so the whole card, padding included, responds
    // to a tap.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clickable { alAbrir(nodo.id) },
        shape = RoundedCornerShape(Tokens.Radio.md),
        color = MaterialTheme.colorScheme.surface,
    ) {
        // The border uses the same radius as the Surface shape so their corners line up. Padding
        // comes after the border so the content sits inside the outline.
        Column(
            modifier = Modifier
                .border(1.dp, extra.border, RoundedCornerShape(Tokens.Radio.md))
                .padding(Tokens.Espacio.s4),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChipTipo(nodo.type)
                // The weighted spacer takes up the free width, pushing the link count to the right
                // end of the row.
                Spacer(Modifier.weight(1f))
                if (vinculos > 0) {
                    Text(
                        "$vinculos vínculos",
                        color = extra.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(Modifier.height(Tokens.Espacio.s2))
            Text(
                text = nodo.label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // cifrado is checked first, so an encrypted node never shows its extracto even when
            // one is set. A null or blank extract produces no subtitle and no extra spacer.
            val subtitulo = when {
                nodo.cifrado -> "🔒 contenido cifrado"
                !nodo.extracto.isNullOrBlank() -> nodo.extracto
                else -> null
            }
            if (subtitulo != null) {
                Spacer(Modifier.height(Tokens.Espacio.s1))
                Text(
                    text = subtitulo,
                    color = extra.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The footer joins whichever parts exist. A date plus a phone gives "2026-03-04 · ☎",
            // and a phone alone gives just "☎". The phone number itself is never displayed.
            if (nodo.phone != null || nodo.nodeDate != null) {
                Spacer(Modifier.height(Tokens.Espacio.s3))
                Text(
                    text = listOfNotNull(nodo.nodeDate, if (nodo.phone != null) "☎" else null)
                        .joinToString(" · "),
                    color = extra.textMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * vinculosTotales reaches only the header. Cards are built with the default vinculos of 0, so this
 * screen never shows per-card link counts.
 */
@Composable
fun CirculoScreen(
    nodos: List<Nodo>,
    vinculosTotales: Int = 0,
    alAbrir: (Long) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val extra = LocalExtra.current
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Tokens.Espacio.s4),
            verticalArrangement = Arrangement.spacedBy(Tokens.Espacio.s3),
        ) {
            item {
                Column(Modifier.padding(top = Tokens.Espacio.s5, bottom = Tokens.Espacio.s2)) {
                    Text("Círculo", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium)
                    // With 13 nodes and no links the subtitle reads "13 nodos". With 145 links it
                    // becomes "13 nodos · 145 vínculos".
                    val sub = "${nodos.size} nodos" +
                        if (vinculosTotales > 0) " · $vinculosTotales vínculos" else ""
                    Text(sub, color = extra.textMuted, style = MaterialTheme.typography.bodyMedium)
                }
            }
            items(nodos) { nodo -> TarjetaNodo(nodo, alAbrir = alAbrir) }
            // The trailing spacer leaves room below the last card so it does not end flush with
            // the bottom edge.
            item { Spacer(Modifier.height(Tokens.Espacio.s8)) }
        }
    }
}
