/**
 * Sustituto del servidor de la API JSON de la app: el servidor real no se puede conseguir, así que
 * este servidor pequeño lo reemplaza para el lanzador y las pruebas.
 *
 * Atiende `POST /api.php` con un formulario (`action` + parámetros) y responde siempre con HTTP 200
 * y un sobre `{"ok":true,"data":...}` o `{"ok":false,"error":{"code":...,"message":...}}`.
 * Los datos viven en memoria (cada instancia tiene su copia), sembrados desde `datos-servidor.json`.
 */
package com.callerix.close.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Error de la API: [codigo] va en `error.code` y el mensaje (en español) en `error.message`. */
private class FalloServidor(val codigo: String, mensaje: String) : Exception(mensaje)

/** Campos de un nodo, en el orden en que se escriben. */
private val CAMPOS_NODO = listOf(
    "id", "type", "label", "body", "phone", "node_date", "recurring", "status",
    "avatar", "cover", "flag", "created_at", "updated_at",
)

/** Campos de texto que `node.create` y `node.update` aceptan tal cual ("" = null). */
private val CAMPOS_TEXTO = listOf("body", "phone", "node_date", "status")

private val FORMATO_FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** Texto de un campo, o null si falta o es JSON null. */
private fun JsonObject.texto(clave: String): String? =
    (this[clave] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

/** Id numérico de un objeto (nodo, arista o media). */
private val JsonObject.id: Long get() = getValue("id").jsonPrimitive.long

/** Texto o null como elemento JSON. */
private fun json(valor: String?): JsonElement = JsonPrimitive(valor)

/**
 * Servidor de la API sembrado desde el fichero [datos].
 */
class ServidorTotopo(datos: File = File("stubs/datos-servidor.json")) {
    private val semilla = Json.parseToJsonElement(datos.readText(Charsets.UTF_8)).jsonObject
    private val usuario = semilla.getValue("user").jsonObject
    private val nodos = lista("nodes").map(::normalizar).toMutableList()
    private val aristas = lista("edges").toMutableList()
    private val media = lista("media").toMutableList()
    private val tokens = mutableSetOf<String>()
    /** Cerrojo de todos los datos (nodos, aristas, media y tokens). */
    private val cerrojo = Any()
    private var servidor: HttpServer? = null
    private var hilos: ExecutorService? = null

    private fun lista(clave: String): List<JsonObject> =
        semilla[clave]?.jsonArray?.map { it.jsonObject }.orEmpty()

    /** Arranca en 127.0.0.1:[puerto] (0 = uno libre) y devuelve el puerto. */
    fun iniciar(puerto: Int = 0): Int {
        check(servidor == null) { "El servidor ya está en marcha" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0)
        val ejecutor = Executors.newCachedThreadPool()
        s.executor = ejecutor
        s.createContext("/") { atenderHttp(it) }
        s.start()
        servidor = s
        hilos = ejecutor
        return s.address.port
    }

    /** Para el servidor al momento, sin esperar a las peticiones en curso. */
    fun parar() {
        servidor?.stop(0)
        hilos?.shutdownNow()
        servidor = null
        hilos = null
    }

    /** Lee la petición HTTP, la despacha y escribe el sobre JSON. */
    private fun atenderHttp(ex: HttpExchange) = try {
        if (ex.requestMethod != "POST" || ex.requestURI.path != "/api.php") ex.sendResponseHeaders(404, -1)
        else responder(ex)
    } finally {
        ex.close()
    }

    /** Responde siempre HTTP 200 con el sobre; cualquier fallo no previsto sale como `SERVER_ERROR`. */
    private fun responder(ex: HttpExchange) {
        val sobre = try {
            val form = leerFormulario(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val data = synchronized(cerrojo) { despachar(form, ex.requestHeaders.getFirst("Authorization")) }
            buildJsonObject { put("ok", true); put("data", data) }
        } catch (e: Exception) {
            val f = e as? FalloServidor ?: FalloServidor("SERVER_ERROR", "Error interno: ${e.message}")
            buildJsonObject {
                put("ok", false)
                putJsonObject("error") { put("code", f.codigo); put("message", f.message) }
            }
        }
        val bytes = sobre.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Decodifica un cuerpo `application/x-www-form-urlencoded`. */
    private fun leerFormulario(cuerpo: String): Map<String, String> =
        cuerpo.split('&').filter { it.isNotEmpty() }.associate { par ->
            val (k, v) = if ('=' in par) par.split('=', limit = 2) else listOf(par, "")
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    /** Comprueba el token (salvo en `session.login`) y ejecuta la acción. Se llama con el cerrojo tomado. */
    private fun despachar(f: Map<String, String>, autorizacion: String?): JsonElement {
        val accion = f["action"].orEmpty()
        if (accion != "session.login") {
            if (autorizacion == null) throw FalloServidor("UNAUTHENTICATED", "Falta iniciar sesión")
            val token = autorizacion.removePrefix("Bearer ").trim()
            if (!autorizacion.startsWith("Bearer ") || token !in tokens) {
                throw FalloServidor("BAD_TOKEN", "El token no es válido")
            }
        }
        return when (accion) {
            "session.login" -> entrar(f)
            "session.me" -> publico()
            "node.list" -> {
                val limite = f["limit"]?.takeIf { it.isNotEmpty() }?.let {
                    it.toIntOrNull() ?: throw FalloServidor("BAD_REQUEST", "El límite debe ser numérico")
                }
                val tipo = f["type"]?.takeIf { it.isNotEmpty() }
                val lista = ordenados().filter { tipo == null || it.texto("type") == tipo }
                objeto("nodes", JsonArray(if (limite != null) lista.take(limite.coerceAtLeast(0)) else lista))
            }
            "node.get" -> detalle(buscar(idDe(f)))
            "edge.list" -> objeto("edges", JsonArray(aristas.sortedBy { it.id }))
            "graph.get" -> buildJsonObject {
                put("nodes", JsonArray(ordenados()))
                put("edges", JsonArray(aristas.sortedBy { it.id }))
            }
            "node.create" -> objeto("node", crear(f))
            "node.update" -> objeto("node", actualizar(f))
            "node.delete" -> {
                val nodo = buscar(idDe(f))
                nodos.remove(nodo)
                aristas.removeAll { extremo(it, "source_id") == nodo.id || extremo(it, "target_id") == nodo.id }
                buildJsonObject { put("deleted", nodo.id) }
            }
            "friends.list" -> objeto("friends", JsonArray(ordenados().filter { it.texto("type") == "friend" }))
            "conversations.list" -> objeto("conversations", JsonArray(conversaciones()))
            "media.list" -> objeto("media", JsonArray(media.sortedBy { it.id }))
            "stats.get" -> buildJsonObject {
                putJsonObject("nodes_by_type") {
                    ordenados().groupingBy { it.texto("type").orEmpty() }.eachCount().forEach { (t, n) -> put(t, n) }
                }
                put("nodes_total", nodos.size)
                put("edges_total", aristas.size)
            }
            else -> throw FalloServidor("UNKNOWN_ACTION", "Acción desconocida: $accion")
        }
    }

    /** `session.login`: valida usuario y clave y emite un token nuevo. */
    private fun entrar(f: Map<String, String>): JsonElement {
        if (f["username"] != usuario.texto("username") || f["password"] != usuario.texto("password")) {
            throw FalloServidor("BAD_CREDENTIALS", "Usuario o contraseña incorrectos")
        }
        val token = UUID.randomUUID().toString()
        tokens += token
        return buildJsonObject { put("token", token); put("user", publico()) }
    }

    /** El usuario sin la clave: `{id, username, role}`. */
    private fun publico() = buildJsonObject {
        put("id", usuario.getValue("id"))
        put("username", json(usuario.texto("username")))
        put("role", json(usuario.texto("role")))
    }

    private fun objeto(clave: String, valor: JsonElement) = buildJsonObject { put(clave, valor) }

    private fun ordenados() = nodos.sortedBy { it.id }

    private fun ahora(): String = LocalDateTime.now().format(FORMATO_FECHA)

    /** Id del formulario; falta o no numérico da `BAD_REQUEST`. */
    private fun idDe(f: Map<String, String>): Long =
        f["id"]?.toLongOrNull() ?: throw FalloServidor("BAD_REQUEST", "Falta un id numérico")

    private fun buscar(id: Long): JsonObject =
        nodos.firstOrNull { it.id == id } ?: throw FalloServidor("NOT_FOUND", "No existe el nodo $id")

    private fun extremo(arista: JsonObject, clave: String): Long = arista.getValue(clave).jsonPrimitive.long

    /** Nodo con todos sus campos: los ausentes como null y `recurring` como booleano. */
    private fun normalizar(nodo: Map<String, JsonElement>): JsonObject = JsonObject(
        CAMPOS_NODO.associateWith { campo ->
            if (campo == "recurring") JsonPrimitive((nodo[campo] as? JsonPrimitive)?.booleanOrNull ?: false)
            else nodo[campo] ?: JsonNull
        }
    )

    /** `node.get`: el nodo, las aristas que lo tocan y los nodos del otro extremo (cada uno una vez). */
    private fun detalle(nodo: JsonObject): JsonObject {
        val propias = aristas.filter { extremo(it, "source_id") == nodo.id || extremo(it, "target_id") == nodo.id }
            .sortedBy { it.id }
        val otros = propias.map { if (extremo(it, "source_id") == nodo.id) extremo(it, "target_id") else extremo(it, "source_id") }
            .distinct()
        return buildJsonObject {
            put("node", nodo)
            put("edges", JsonArray(propias))
            put("neighbors", JsonArray(otros.mapNotNull { id -> nodos.firstOrNull { it.id == id } }))
        }
    }

    /** Comprueba que un texto obligatorio (tipo o etiqueta) no esté vacío. */
    private fun obligatorio(valor: String?, campo: String): String =
        valor?.takeIf { it.isNotBlank() } ?: throw FalloServidor("BAD_REQUEST", "El campo $campo no puede estar vacío")

    /** `node.create`: id = máximo + 1, fechas = ahora, `recurring` solo si vale "1". */
    private fun crear(f: Map<String, String>): JsonObject {
        val tipo = obligatorio(f["type"], "type")
        val etiqueta = obligatorio(f["label"], "label")
        val momento = ahora()
        val campos = mutableMapOf<String, JsonElement>(
            "id" to JsonPrimitive((nodos.maxOfOrNull { it.id } ?: 0) + 1),
            "type" to json(tipo), "label" to json(etiqueta),
            "recurring" to JsonPrimitive(f["recurring"] == "1"),
            "created_at" to json(momento), "updated_at" to json(momento),
        )
        CAMPOS_TEXTO.forEach { campo -> campos[campo] = json(f[campo]?.takeIf { it.isNotEmpty() }) }
        return normalizar(campos).also { nodos += it }
    }

    /** `node.update`: lo enviado como "" se vacía (null), lo no enviado se conserva. */
    private fun actualizar(f: Map<String, String>): JsonObject {
        val viejo = buscar(idDe(f))
        val campos = viejo.toMutableMap()
        f["type"]?.let { campos["type"] = json(obligatorio(it, "type")) }
        f["label"]?.let { campos["label"] = json(obligatorio(it, "label")) }
        f["recurring"]?.let { campos["recurring"] = JsonPrimitive(it == "1") }
        CAMPOS_TEXTO.forEach { campo -> f[campo]?.let { campos[campo] = json(it.takeIf { v -> v.isNotEmpty() }) } }
        campos["updated_at"] = json(ahora())
        val nuevo = normalizar(campos)
        nodos[nodos.indexOf(viejo)] = nuevo
        return nuevo
    }

    /** `conversations.list`: por cada amigo, sus mensajes (aristas en cualquier sentido), el último y la cuenta. */
    private fun conversaciones(): List<JsonObject> = ordenados().filter { it.texto("type") == "friend" }.map { amigo ->
        val mensajes = detalle(amigo).getValue("neighbors").jsonArray.map { it.jsonObject }
            .filter { it.texto("type") == "message" }
        val ultimo = mensajes.maxWithOrNull(compareBy<JsonObject>({ it.texto("created_at") }, { it.id }))
        buildJsonObject {
            put("friend", amigo)
            if (ultimo != null) putJsonObject("last") {
                put("text", json(ultimo.texto("body")?.takeIf { it.isNotBlank() } ?: ultimo.texto("label")))
                put("created_at", json(ultimo.texto("created_at")))
            }
            put("count", mensajes.size)
        }
    }
}

/** Arranca el servidor en el puerto dado (8089 por defecto) y sigue atendiendo hasta que se mate el proceso. */
fun main(args: Array<String>) {
    val puerto = args.firstOrNull()?.toInt() ?: 8089
    val servidor = ServidorTotopo()
    println("Servidor en http://127.0.0.1:${servidor.iniciar(puerto)}")
    Thread.currentThread().join()
}
