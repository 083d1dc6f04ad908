/*
 * Defines a fixed set of widgets, each constant carrying an emoji-prefixed display label.
 */
package com.callerix.close

enum class Widget(val etiqueta: String) {
    Resumen("📊 Tu grafo"),
    Proximo("🗓️ Próximo"),
    Recordatorios("⏰ Recordatorios"),
    Gente("👥 Tu gente"),
    Mensajes("💬 Mensajes"),
    Notas("🗒️ Notas recientes"),
    Planes("📌 Tus planes"),
}
