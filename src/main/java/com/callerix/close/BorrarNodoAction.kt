package com.callerix.close

/**
 * Deletes the node held in a DetalleNodo by passing its node id to EstadoApp.borrar.
 */
suspend fun borrarNodoAction(estado: EstadoApp, detalle: DetalleNodo) {
    estado.borrar(detalle.node.id)
}
