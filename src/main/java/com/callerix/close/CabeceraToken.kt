package com.callerix.close

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header

// Añade el token como cabecera `Authorization: Bearer` si hay sesión.
class CabeceraToken(
    private val totopo: ApiTotopo,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(solicitud: HttpRequestBuilder) {
        // With a null token no header is added, and the request goes out without authorization.
        totopo.token?.let { solicitud.header("Authorization", "Bearer $it") }
    }
}
