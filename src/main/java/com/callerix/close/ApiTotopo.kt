/*
 * Wraps a form-based JSON API where every call posts an `action` field plus its parameters to
 * `baseUrl/api.php`. Each public method builds its parameter map and goes through `llamar`, which
 * decodes the reply as a `Sobre` envelope and returns its `data` or throws `FalloApi`. The bearer
 * token is the shared state: `entrar` or `usarToken` sets it, and later calls send it in the
 * Authorization header. Call `cerrar` when finished.
 */
package com.callerix.close

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Cliente de la API. Sin [baseUrl], toma la dirección de la propiedad del sistema `totopo.api`, o
 * la del servicio si no está puesta.
 */
class ApiTotopo(
    private val baseUrl: String = System.getProperty("totopo.api") ?: "https://api.servicio.example",
    motor: HttpClient? = null
) {
    /**
     * While null, requests go out with no Authorization header.
     */
    var token: String? = null
        private set

    /**
     * Shared by the default client's content negotiation and by the manual decoding in `llamar`;
     * unknown keys are ignored.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

    /**
     * An injected `motor` is used as given, with no plugins added; `cerrar` closes it too.
     */
    private val http: HttpClient = motor ?: HttpClient {
        install(ContentNegotiation) { json(json) }
    }

    fun usarToken(valor: String?) { token = valor }

    // Envía la acción como formulario y desempaqueta el sobre de la respuesta.
    private suspend inline fun <reified T> llamar(accion: String, parametros: Map<String, String> = emptyMap()): T {
        val respuesta = http.submitForm(
            url = "$baseUrl/api.php",
            formParameters = Parameters.build {
                append("action", accion)
                // Extra parameters are appended after `action`, in the map's iteration order.
                parametros.forEach { (k, v) -> append(k, v) }
            }
        ) {
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }
        // The body is decoded by hand with `json`, so this works even on a client without content
        // negotiation installed.
        val cuerpo = respuesta.bodyAsText()
        val sobre = json.decodeFromString<Sobre<T>>(cuerpo)
        val data = sobre.data
        // Both a false `ok` and a missing `data` count as failures. With no error object, the code
        // becomes DESCONOCIDO.
        if (!sobre.ok || data == null) {
            throw FalloApi(sobre.error?.code ?: "DESCONOCIDO", sobre.error?.message ?: "Respuesta sin datos")
        }
        return data
    }

    suspend fun entrar(usuario: String, clave: String, dispositivo: String = "app movil"): String {
        val r = llamar<Acceso>("session.login", mapOf("username" to usuario, "password" to clave, "device" to dispositivo))
        // The token is stored before returning, so every later call is authenticated.
        token = r.token
        return r.token
    }

    suspend fun yo(): Sesion = llamar("session.me")

    suspend fun listarNodos(tipo: String? = null, limite: Int? = null): List<Nodo> {
        // Null arguments are left out. For example, `listarNodos(limite = 5)` posts only
        // action=node.list and limit=5.
        val p = buildMap {
            tipo?.let { put("type", it) }
            limite?.let { put("limit", it.toString()) }
        }
        return llamar<ListaNodos>("node.list", p).nodes
    }

    suspend fun obtenerNodo(id: Long): DetalleNodo = llamar("node.get", mapOf("id" to id.toString()))

    suspend fun listarAristas(): List<Arista> = llamar<ListaAristas>("edge.list").edges

    suspend fun crearNodo(tipo: String, etiqueta: String, cuerpo: String? = null): Nodo {
        val p = buildMap {
            put("type", tipo)
            put("label", etiqueta)
            cuerpo?.let { put("body", it) }
        }
        return llamar<DetalleNodo>("node.create", p).node
    }

    suspend fun actualizarNodo(
        id: Long, tipo: String, etiqueta: String, cuerpo: String?,
        telefono: String?, fecha: String?, recurrente: Boolean, estado: String?
    ): Nodo {
        val p = buildMap {
            put("id", id.toString())
            put("type", tipo)
            put("label", etiqueta)
            // Unlike creation, null body, phone and date are sent as empty strings rather than
            // omitted. `status` is omitted when null, and `recurring` is always sent as 1 or 0.
            put("body", cuerpo.orEmpty())
            put("phone", telefono.orEmpty())
            put("node_date", fecha.orEmpty())
            put("recurring", if (recurrente) "1" else "0")
            estado?.let { put("status", it) }
        }
        return llamar<DetalleNodo>("node.update", p).node
    }

    suspend fun crearNodoCompleto(
        tipo: String, etiqueta: String, cuerpo: String?,
        telefono: String?, fecha: String?, recurrente: Boolean, estado: String?
    ): Nodo {
        val p = buildMap {
            put("type", tipo); put("label", etiqueta)
            cuerpo?.let { put("body", it) }
            telefono?.let { put("phone", it) }
            fecha?.let { put("node_date", it) }
            // Null fields are omitted, and `recurring` is sent only when true.
            if (recurrente) put("recurring", "1")
            estado?.let { put("status", it) }
        }
        return llamar<DetalleNodo>("node.create", p).node
    }

    /**
     * `JsonElement` accepts any payload shape, but a null `data` still throws.
     */
    suspend fun borrarNodo(id: Long) { llamar<JsonElement>("node.delete", mapOf("id" to id.toString())) }

    suspend fun obtenerGrafo(): Grafo = llamar("graph.get")

    suspend fun listarAmigos(): List<Nodo> = llamar<ListaAmigos>("friends.list").friends

    suspend fun listarConversaciones(): List<Conversacion> = llamar<ListaConversaciones>("conversations.list").conversations

    suspend fun listarMedia(): List<Media> = llamar<ListaMedia>("media.list").media

    suspend fun estadisticas(): Estadisticas = llamar("stats.get")

    fun cerrar() = http.close()
}
