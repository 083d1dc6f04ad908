package com.callerix.close

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Implementación Android de [AlmacenSeguro], respaldada por AndroidX Security
 * [EncryptedSharedPreferences] con `MasterKey` `AES256_GCM`. Conserva el token
 * entre reinicios de la app.
 *
 * Inicialización PEREZOSA (solo al primer acceso, para que la apertura del
 * almacén cifrado caiga dentro del try). Y CON RECUPERACIÓN: si no se puede
 * abrir el almacén cifrado, se REINICIALIZA el fichero (se borra y se vuelve a
 * crear con un `MasterKey` nuevo). El token guardado se pierde solo en ese caso,
 * y el de la sesión actual se sigue guardando en memoria. Cualquier fallo queda
 * en [ultimoFallo] para depurarlo.
 */
internal class AlmacenAndroid(private val contexto: Context?) : AlmacenSeguro {
    /** Respaldo en memoria: si el almacén cifrado falla, el token de esta sesión funciona igual. */
    private var enMemoria: String? = null

    /** Último fallo al abrir/escribir el almacén (para diagnóstico); null si está sano. */
    var ultimoFallo: String? = null
        private set

    private val prefs: SharedPreferences? by lazy {
        // lazy caches this null, so this instance never retries even if a context appears later.
        // Tokens then live only in memory.
        val ctx = contexto ?: run {
            ultimoFallo = "sin contexto de aplicación"
            return@lazy null
        }
        try {
            val clave = MasterKey.Builder(ctx)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                ctx,
                FICHERO,
                clave,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (fallo: Throwable) {
            ultimoFallo = fallo::class.simpleName
            // Recuperación: el fichero es ilegible → lo borramos y lo recreamos
            // con un MasterKey nuevo, para que el ALMACENAMIENTO persistente vuelva a
            // funcionar (no solo la sesión actual). Puede perderse el token guardado:
            // es el precio de volver a poder guardar/leer.
            try {
                // The file is cleared before recreating, so the new key starts from an empty
                // store. Any persisted token is lost here.
                ctx.deleteSharedPreferences(FICHERO)
                val clave = MasterKey.Builder(ctx)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
                EncryptedSharedPreferences.create(
                    ctx,
                    FICHERO,
                    clave,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                ).also { ultimoFallo = null }
            } catch (reintento: Throwable) {
                ultimoFallo = reintento::class.simpleName
                // Returning null leaves prefs null for the life of this instance, so later calls
                // use only the memory copy.
                null // si ni recreándolo abre, caerá al respaldo en memoria
            }
        }
    }

    override fun guardarToken(token: String?) {
        // Memory is updated before the disk attempt, so reads in this session see the newest value
        // even if the write fails.
        enMemoria = token // siempre: que la sesión actual funcione aunque falle el disco
        val sp = runCatching { prefs }.getOrNull() ?: return
        try {
            sp.edit().also {
                // A null token removes the key, so later reads fall back to the memory copy, which
                // is also null.
                if (token == null) it.remove(CLAVE) else it.putString(CLAVE, token)
            }.apply()
        } catch (fallo: Throwable) {
            ultimoFallo = fallo::class.simpleName // se queda en memoria; no tumba la app
        }
    }

    override fun leerToken(): String? {
        val sp = runCatching { prefs }.getOrNull() ?: return enMemoria
        return try {
            // A missing key falls back to memory, which covers writes that never reached disk.
            sp.getString(CLAVE, null) ?: enMemoria
        } catch (fallo: Throwable) {
            ultimoFallo = fallo::class.simpleName
            enMemoria
        }
    }

    private companion object {
        const val FICHERO = "totopo_sesion"
        const val CLAVE = "token"
    }
}
