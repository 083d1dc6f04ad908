/*
 * Passes the form values to EstadoApp.guardar unchanged and in the same order, with no checks on
 * the fecha or telefono strings here.
 */
package com.callerix.close

suspend fun guardarAction(
    estado: EstadoApp,
    tipo: String,
    etiqueta: String,
    cuerpo: String,
    telefono: String,
    fecha: String,
    recurrente: Boolean,
    estadoNodo: String,
) {
    estado.guardar(tipo, etiqueta, cuerpo, telefono, fecha, recurrente, estadoNodo)
}
