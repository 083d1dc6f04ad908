package com.callerix.close

import kotlinx.serialization.Serializable

// Contenedor principal que agrupa nodos y aristas.
@Serializable
data class Grafo(
    val nodes: List<Nodo> = emptyList(),
    val edges: List<Arista> = emptyList()
)
