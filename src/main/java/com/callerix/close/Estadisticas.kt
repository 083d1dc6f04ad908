package com.callerix.close

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Estadísticas del grafo: desglose de nodos por tipo, total de nodos y total de aristas.
@Serializable
data class Estadisticas(
    @SerialName("nodes_by_type") val porTipo: Map<String, Int> = emptyMap(),
    @SerialName("nodes_total") val nodosTotal: Int = 0,
    @SerialName("edges_total") val aristasTotal: Int = 0
)
