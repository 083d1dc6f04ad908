package com.callerix.close

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Arista del mapa: `{id, source_id, target_id, label, created_at}`.
 */
@Serializable
data class Arista(
    val id: Long,
    @SerialName("source_id") val sourceId: Long,
    @SerialName("target_id") val targetId: Long,
    val label: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
