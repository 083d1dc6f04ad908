package com.callerix.close

import kotlinx.serialization.Serializable

// Contenedor serializable para una lista de aristas.
@Serializable
data class ListaAristas(
    val edges: List<Arista> = emptyList()
)
