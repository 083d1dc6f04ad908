package com.callerix.close

import kotlinx.serialization.Serializable

/**
 * Datos de acceso: el `token` y, si viene, el `user`.
 */
@Serializable
data class Acceso(
    val token: String,
    val user: Sesion? = null,
)
