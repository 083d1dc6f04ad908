/*
 * Shows a fixed notifications-pending message in the given snackbar host, suspending while it is
 * displayed.
 */
package com.callerix.close

import androidx.compose.material3.SnackbarHostState

suspend fun mostrarPendienteAction(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Notificaciones: pendiente")
}
