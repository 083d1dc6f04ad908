/*
 * These tests drive each public ApiTotopo call against a ServidorTotopo that is started on a
 * loopback port when the class is instantiated and stopped after each test. JUnit builds a new
 * instance for every test method, so each test starts with the server's seed data. For example,
 * the delete test removing node 2 cannot affect the reads in the other test. Expected failures go
 * through codigoDe, which turns the thrown FalloApi into its code string for comparison.
 */
package com.callerix.close

import com.callerix.close.stubs.ServidorTotopo
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Cada llamada pública de [ApiTotopo] contra el servidor stand-in, y sus errores como [FalloApi].
 * Con Robolectric, porque el cliente HTTP detecta las clases de Android en el class path.
 */
@RunWith(RobolectricTestRunner::class)
class ApiTotopoTest {
    private val servidor = ServidorTotopo()
    /**
     * iniciar runs during construction, so the port is known before ApiTotopo is built from this
     * base.
     */
    private val base = "http://127.0.0.1:${servidor.iniciar()}"
    private val api = ApiTotopo(base)

    @After
    fun parar() = servidor.parar()

    /**
     * If the call returns normally, fail ends the test. The empty string after it only gives the
     * try expression its type.
     */
    private fun codigoDe(llamada: suspend () -> Unit): String = runBlocking {
        try {
            llamada()
            fail("se esperaba FalloApi")
            ""
        } catch (e: FalloApi) {
            e.codigo
        }
    }

    @Test
    fun lecturasDevuelvenLoQueGuardaElServidor() = runBlocking {
        // No token is held yet, so the call is rejected. The wrong password is then refused with
        // its own code.
        assertEquals("UNAUTHENTICATED", codigoDe { api.yo() })
        assertEquals("BAD_CREDENTIALS", codigoDe { api.entrar("ana", "mala") })
        // From here on the client carries the session token.
        api.entrar("ana", "totopo123")
        assertEquals("ana", api.yo().username)
        // With type "friend" and a second argument of 2, the server gives exactly these two labels
        // in this order.
        assertEquals(listOf("Mariana Ruiz", "Pavel"), api.listarNodos("friend", 2).map { it.label })
        val detalle = api.obtenerNodo(2)
        // The neighbours of node 2 come in ascending id order.
        assertEquals(listOf(1L, 5L, 6L, 9L), detalle.neighbors.map { it.id })
        assertEquals("amiga de la uni", detalle.edges.first { it.sourceId == 1L }.label)
        assertEquals(10, api.listarAristas().size)
        val grafo = api.obtenerGrafo()
        // The graph's 10 edges match the separate edge listing above.
        assertEquals(13 to 10, grafo.nodes.size to grafo.edges.size)
        assertEquals(3, api.listarAmigos().size)
        val mariana = api.listarConversaciones().first { it.friend.id == 2L }
        // The !! fails the test if the conversation has no last message.
        assertTrue(mariana.last!!.cifrado)
        assertEquals(2, mariana.count)
        assertEquals("mariana.jpg", api.listarMedia().first().originalName)
        val stats = api.estadisticas()
        assertEquals(Triple(13, 10, 2), Triple(stats.nodosTotal, stats.aristasTotal, stats.porTipo["note"]))
        assertEquals("NOT_FOUND", codigoDe { api.obtenerNodo(999) })
        // CabeceraToken pone el mismo token en una petición hecha a mano.
        val cuerpo = HttpClient().use { http ->
            http.submitForm("$base/api.php", Parameters.build { append("action", "session.me") }) {
                // CabeceraToken(api) is applied as a function to a request built with a separate
                // HttpClient. An ok:true body shows the server accepted the copied token.
                CabeceraToken(api)(this)
            }.bodyAsText()
        }
        assertTrue(cuerpo, cuerpo.contains("\"ok\":true"))
    }

    @Test
    fun crearActualizarYBorrarCambianElServidor() = runBlocking {
        api.entrar("ana", "totopo123")
        val simple = api.crearNodo("note", "Nota nueva", "texto")
        assertEquals("texto", api.obtenerNodo(simple.id).node.body)
        val plan = api.crearNodoCompleto("plan", "Cena", null, null, "2027-03-01", true, "active")
        assertEquals(true to "active", plan.recurring to plan.status)
        // An empty body string is sent here, and the server answers with a null body.
        val cambiado = api.actualizarNodo(plan.id, "plan", "Cena en casa", "", null, "2027-03-02", false, null)
        assertEquals("Cena en casa", cambiado.label)
        assertEquals("2027-03-02", cambiado.nodeDate)
        assertNull(cambiado.body)
        assertEquals(false, cambiado.recurring)
        // Deleting node 2 also removes every edge touching it, and a second delete of the same id
        // fails.
        api.borrarNodo(2)
        assertEquals("NOT_FOUND", codigoDe { api.obtenerNodo(2) })
        assertTrue(api.listarAristas().none { it.sourceId == 2L || it.targetId == 2L })
        assertEquals("NOT_FOUND", codigoDe { api.borrarNodo(2) })
        // usarToken swaps the client's token. A token the server never issued fails with
        // BAD_TOKEN, not UNAUTHENTICATED.
        api.usarToken("desconocido")
        assertEquals("BAD_TOKEN", codigoDe { api.listarNodos() })
    }
}
