package com.callerix.close

import kotlinx.serialization.Serializable

/**
 * Conversación para la lista: el amigo (otro nodo), el último mensaje
 * y el contador asociado.
 */
@Serializable
data class Conversacion(
    val friend: Nodo,
    val last: UltimoMensaje? = null,
    val count: Int = 0
)
