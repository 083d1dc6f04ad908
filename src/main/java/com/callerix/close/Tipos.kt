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
     * come from Tokens.Nodo.
     */
    val todos: List<TipoNodo> = listOf(
        TipoNodo("self",   "Yo",         Color(0xFFEAB308), "⭐"),
        TipoNodo("friend", "Amigo",      Tokens.Nodo.friend, "👤"),
        TipoNodo("note",   "Nota",       Tokens.Nodo.note, "📝"),
        TipoNodo("plan",   "Plan",       Tokens.Nodo.plan, "📌"),
        TipoNodo("event",  "Evento",     Tokens.Nodo.event, "🎉"),
        TipoNodo("topic",  "Tema",       Tokens.Nodo.topic, "💡"),
        TipoNodo("goal",     "Objetivo",   Tokens.Nodo.goal, "🎯"),
        TipoNodo("update",   "Avance",     Tokens.Nodo.update, "📈"),
        TipoNodo("reminder", "Recordatorio", Tokens.Nodo.reminder, "⏰"),
        TipoNodo("say",      "Decirle",    Tokens.Nodo.say, "💬"),
        TipoNodo("thought",  "Pensamiento", Tokens.Nodo.thought, "🧠"),
        TipoNodo("message", "Mensaje",   Tokens.Nodo.message, "💬"),
        TipoNodo("tag",     "Etiqueta",  Tokens.Nodo.tag, "🏷️"),
        TipoNodo("like",    "Le gusta",    Tokens.Nodo.like, "👍"),
        TipoNodo("dislike", "Le disgusta", Tokens.Nodo.dislike, "👎"),
    )

    // índice de tipos por clave
    private val porClave = todos.associateBy { it.clave }

    /** Tipo por clave; si no se conoce, una entrada neutra para no romper la UI. */
    fun de(clave: String): TipoNodo =
        porClave[clave] ?: TipoNodo(clave, clave, Tokens.Oscuro.textMuted, "•")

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
