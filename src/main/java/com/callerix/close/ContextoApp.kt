package com.callerix.close

import android.content.Context

/**
 * Puntero al contexto de la app para que cualquier código
 * pueda usarlo sin pasarlo por todas partes.
 */
object ContextoApp {
    private var app: Context? = null

    fun inicializar(c: Context) {
        // Keeps the application context, so no Activity outlives its screen here.
        app = c.applicationContext
    }

    /**
     * Null until inicializar runs.
     */
    val contexto: Context? get() = app
}
