package com.callerix.close

/**
 * Almacenamiento seguro del token.
 *
 * Guarda y recupera el token entre reinicios de la app. En Android se
 * implementa con `EncryptedSharedPreferences` (AndroidX Security), cifrado en
 * reposo.
 */
interface AlmacenSeguro {
    /** Guarda el [token] o lo borra si es `null`. */
    fun guardarToken(token: String?)

    /** Recupera el último token guardado, o `null` si no hay sesión persistida. */
    fun leerToken(): String?
}
