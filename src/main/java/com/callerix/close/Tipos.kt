package com.callerix.close

import androidx.compose.ui.graphics.Color

/**
 * Catálogo de tipos de nodo.
 *
 * Para agregar/quitar un tipo se edita esta lista.
 */
object Tipos {

    /**
     * Keys must be unique, since porClave keeps only the last entry for a repeated key. The colors
     * are repeated by hand in Tokens.Nodo, so change both together.
     */
    val todos: List<TipoNodo> = listOf(
        TipoNodo("self",   "Yo",         Color(0xFFEAB308), "⭐"),
        TipoNodo("friend", "Amigo",      Color(0xFF2563EB), "👤"),
        TipoNodo("note",   "Nota",       Color(0xFFF59E0B), "📝"),
        TipoNodo("plan",   "Plan",       Color(0xFF16A34A), "📌"),
        TipoNodo("event",  "Evento",     Color(0xFFF97316), "🎉"),
        TipoNodo("topic",  "Tema",       Color(0xFF9333EA), "💡"),
        TipoNodo("goal",     "Objetivo",   Color(0xFF0D9488), "🎯"),
        TipoNodo("update",   "Avance",     Color(0xFF65A30D), "📈"),
        TipoNodo("reminder", "Recordatorio", Color(0xFFDC2626), "⏰"),
        TipoNodo("say",      "Decirle",    Color(0xFFDB2777), "💬"),
        TipoNodo("thought",  "Pensamiento", Color(0xFF0891B2), "🧠"),
        TipoNodo("message", "Mensaje",   Color(0xFF0EA5E9), "💬"),
        TipoNodo("tag",     "Etiqueta",  Color(0xFF6366F1), "🏷️"),
        TipoNodo("like",    "Le gusta",    Color(0xFF10B981), "👍"),
        TipoNodo("dislike", "Le disgusta", Color(0xFFF43F5E), "👎"),
    )

    // índice de tipos por clave
    private val porClave = todos.associateBy { it.clave }

    /** Tipo por clave; si no se conoce, una entrada neutra para no romper la UI. */
    fun de(clave: String): TipoNodo =
        porClave[clave] ?: TipoNodo(clave, clave, Color(0xFF97A1B5), "•")

    // Estados de vida de un nodo.
    val estados = listOf(
        EstadoNodo("active", "Activo", Color(0xFF16A34A)),
        EstadoNodo("paused", "Pausado", Color(0xFFF59E0B)),
        EstadoNodo("done", "Logrado", Color(0xFF2563EB)),
        EstadoNodo("archived", "Archivado", Color(0xFF64748B)),
    )
    /**
     * A null or unknown key gives null, unlike de(), which never returns null and falls back to a
     * neutral entry.
     */
    fun estado(clave: String?): EstadoNodo? = clave?.let { c -> estados.find { it.clave == c } }
}
