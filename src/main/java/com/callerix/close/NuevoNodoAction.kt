/*
 * Calls EstadoApp.nuevoNodo as a plain function, so callers need no coroutine scope.
 */
package com.callerix.close

fun nuevoNodoAction(estado: EstadoApp) {
    estado.nuevoNodo()
}
