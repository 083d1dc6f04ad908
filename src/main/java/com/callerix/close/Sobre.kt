/*
 * Serializable envelope holding an ok flag plus optional typed data, error and raw JSON meta.
 */
package com.callerix.close

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Omitted data, error or meta keys decode as null through their defaults.
 */
@Serializable
data class Sobre<T>(
    val ok: Boolean,
    val data: T? = null,
    val error: ErrorApi? = null,
    val meta: JsonElement? = null
)
