/*
 * Serializable wrapper for a nodes list of Nodo, decoding to an empty list when the field is
 * missing.
 */
package com.callerix.close

import kotlinx.serialization.Serializable

@Serializable
data class ListaNodos(
    val nodes: List<Nodo> = emptyList()
)
