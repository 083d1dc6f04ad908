/*
 * Keeps a text report of the last uncaught exception in the app's files directory. instalar
 * registers a handler that writes the report and then passes the error to the handler it replaced;
 * ultimo reads the report and limpiar deletes it.
 */
package com.callerix.close

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/** Registro del último fallo no controlado, guardado en un fichero de la app para poder verlo/copiarlo. */
object RegistroFallos {
    private const val FICHERO = "ultimo_fallo.txt"

    fun instalar(contexto: Context) {
        val previo = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { hilo, error ->
            runCatching {
                val sw = StringWriter()
                error.printStackTrace(PrintWriter(sw))
                val texto = buildString {
                    append("Totopo — fallo no controlado").append('\n')
                    append("hilo: ").append(hilo.name).append('\n')
                    append("Android: ").append(Build.VERSION.SDK_INT).append('\n')
                    append("dispositivo: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append('\n')
                    append('\n')
                    // Only the stack trace is cut to 6,000 characters; the header lines come on
                    // top of that.
                    append(sw.toString().take(6_000))
                }
                // writeText replaces the file, so only the latest crash is kept.
                File(contexto.filesDir, FICHERO).writeText(texto)
            }
            previo?.uncaughtException(hilo, error)
        }
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    fun ultimo(contexto: Context): String? =
        runCatching { File(contexto.filesDir, FICHERO).takeIf { it.exists() }?.readText() }.getOrNull()

    fun limpiar(contexto: Context) {
        runCatching { File(contexto.filesDir, FICHERO).delete() }
    }
}
