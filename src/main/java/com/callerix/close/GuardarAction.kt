package com.callerix.close

/**
 * Arguments go to guardar in the same order; the Strings can be swapped without a compile error.
 */
suspend fun guardarAction(
    estado: EstadoApp,
    title: String,
    label: String,
    body: String,
    path: String,
    file: String,
    replace: Boolean,
    status: String,
) {
    estado.guardar(title, label, body, path, file, replace, status)
}
