/*
 * Serializable wrapper for a conversations list of Conversacion, decoding to an empty list when
 * the field is missing.
 */
package com.callerix.close

import kotlinx.serialization.Serializable

@Serializable
data class ListaConversaciones(
    val conversations: List<Conversacion> = emptyList()
)
