/*
 * Serializable wrapper for a media list of Media, decoding to an empty list when the field is
 * missing.
 */
package com.callerix.close

import kotlinx.serialization.Serializable

@Serializable
data class ListaMedia(
    val media: List<Media> = emptyList()
)
