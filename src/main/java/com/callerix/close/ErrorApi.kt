package com.callerix.close

import kotlinx.serialization.Serializable

// Error devuelto por la API: código y mensaje legible.
@Serializable
data class ErrorApi(
    val code: String,
    val message: String
)
