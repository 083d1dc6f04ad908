package com.callerix.close

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Modelo de un nodo. */
@Serializable
data class Nodo(
    val id: Long,
    val type: String = "note",
    val label: String,
    val body: String? = null,
    val phone: String? = null,
    @SerialName("node_date") val nodeDate: String? = null,
    val recurring: Boolean = false,
    val status: String? = null,
    val avatar: String? = null,
    val cover: String? = null,
    val flag: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    /** Indica si el body está cifrado (prefijo "enc:v1:"). */
    val cifrado: Boolean get() = body?.startsWith("enc:v1:") == true

    /** Texto del body, o null si está vacío o cifrado. */
    val extracto: String?
        get() = body?.takeIf { it.isNotBlank() && !cifrado }
}
