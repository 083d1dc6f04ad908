package com.callerix.close

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Preview del último mensaje. Si el texto viene cifrado (prefijo `enc:v1:`)
 * no se muestra su contenido.
 */
@Serializable
data class UltimoMensaje(
    val text: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
) {
    /**
     * Null text counts as not encrypted. This is checked before blankness, so encrypted content is
     * never shown.
     */
    val cifrado: Boolean get() = text?.startsWith("enc:v1:") == true
    val vistaPrevia: String
        get() = when {
            cifrado -> "🔒 mensaje cifrado"
            text.isNullOrBlank() -> "—"
            else -> text
        }
}
