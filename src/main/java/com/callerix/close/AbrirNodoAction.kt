/*
 * Forwards a node id to EstadoApp.abrirNodo, suspending until that call returns.
 */
package com.callerix.close

suspend fun abrirNodoAction(estado: EstadoApp, id: Long) {
    estado.abrirNodo(id)
}
