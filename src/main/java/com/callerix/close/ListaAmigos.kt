package com.callerix.close

import kotlinx.serialization.Serializable

// Contenedor serializable para una lista de amigos.
@Serializable
data class ListaAmigos(
    val friends: List<Nodo> = emptyList()
)
