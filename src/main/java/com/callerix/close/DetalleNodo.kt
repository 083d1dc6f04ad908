package com.callerix.close

import kotlinx.serialization.Serializable

/**
 * Detalle de un nodo: el nodo, sus aristas y los nodos vecinos.
 */
@Serializable
data class DetalleNodo(
    val node: Nodo,
    val edges: List<Arista> = emptyList(),
    val neighbors: List<Nodo> = emptyList()
)
