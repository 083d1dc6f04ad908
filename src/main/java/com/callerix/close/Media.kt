package com.callerix.close

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Media asociada a un nodo. */
@Serializable
data class Media(
    val id: Long,
    @SerialName("node_id") val nodeId: Long? = null,
    val kind: String = "image",
    val mime: String? = null,
    val size: Long = 0,
    @SerialName("original_name") val originalName: String? = null,
    val stored: String? = null,
    val url: String? = null
)
