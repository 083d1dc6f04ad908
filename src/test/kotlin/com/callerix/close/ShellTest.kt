/*
 * These tests exercise the tabs, the node detail and the form inside MainActivity, against a
 * ServidorTotopo started again for each test by ServidorDePrueba. The @Before logs in and waits
 * for the first load, so every test begins on Inicio with data. What the server stored is checked
 * through servidor.api(), a separate logged-in client that does not share the app's state. Counts
 * such as 13 nodes and 10 links refer to that seed data and change only through the actions a test
 * performs.
 */
package com.callerix.close

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.callerix.close.android.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Las pestañas, la ficha y el formulario, desde MainActivity y con sesión en el servidor stand-in.
 * La pantalla es alta para que las listas perezosas compongan todas sus filas.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ShellTest {
    @get:Rule(order = 0)
    val servidor = ServidorDePrueba()

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    @Before
    fun dentro() {
        // Waiting for a label from the seed data confirms the first load has finished before the
        // test starts.
        regla.entrar()
        regla.esperar("Llamar al dentista")
    }

    /**
     * This takes the first match, because some texts, such as counts, appear in more than one
     * widget.
     */
    private fun primero(texto: String) = regla.onAllNodesWithText(texto).onFirst()

    /** Abre la ficha del nodo [etiqueta] desde la lista del Círculo. */
    private fun abrirDesdeGrafo(etiqueta: String, esperado: String) {
        regla.onNodeWithText("Grafo").performClick()
        regla.onNodeWithText(etiqueta).performClick()
        regla.esperar(esperado)
    }

    /** Pulsa Guardar y espera a que el formulario se cierre. */
    private fun guardar() {
        regla.onNodeWithText("Guardar").performClick()
        // Saving counts as finished once no "Título" field remains, meaning the form has closed.
        regla.waitUntil(10_000) { regla.onAllNodesWithText("Título").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun inicioMuestraLosSieteWidgetsYUnaFilaAbreSuNodo() {
        // Every Widget entry must have its label on screen.
        Widget.entries.forEach { primero(it.etiqueta).assertIsDisplayed() }
        listOf("13", "10", "01-15 10:00", "Sofía", "🔒 mensaje cifrado", "2", "Te paso las fotos mañana",
            "Escribir más a mano", "Correr 10 km").forEach { primero(it).assertIsDisplayed() }
        // Próximo ordena por cercanía: el plan del 02-10 va antes que el cumpleaños anual del 03-04.
        val arriba = { t: String -> primero(t).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top value means higher on the screen.
        assertTrue(arriba("02-10") < arriba("03-04"))
        primero("Lista de libros").performClick()
        regla.esperar("Helgoland, Rovelli")
    }

    @Test
    fun grafoMuestraElCirculoYUnaTarjetaAbreSuNodo() {
        regla.onNodeWithText("Grafo").performClick()
        regla.onNodeWithText("Círculo").assertIsDisplayed()
        regla.onNodeWithText("13 nodos · 10 vínculos").assertIsDisplayed()
        regla.onNodeWithText("Pavel").performClick()
        // A card opens the detail, and the connection-count header shows that the tapped node was
        // loaded.
        regla.esperar("Conectado con 2")
    }

    @Test
    fun fichaMuestraDatosYVecinosAbreUnVecinoYSeCierraConElIconoYConAtras() {
        abrirDesdeGrafo("Mariana Ruiz", "Conectado con 4")
        // The checks cover the type chip, the phone, "Cada año" as the label of a recurring date,
        // the creation date cut at its first space, and the edge labels under the neighbours.
        listOf("👤 Amigo", "Compañera de la universidad", "+34600111222", "Cada año", "1990-03-04", "2026-11-20",
            "amiga de la uni", "viaja con").forEach { primero(it).assertIsDisplayed() }
        // Tapping a neighbour replaces the detail with that neighbour's. "Activo" is its status
        // chip.
        regla.onNodeWithText("Viaje a Oaxaca").performClick()
        regla.esperar("Reservar hospedaje antes del viernes")
        regla.onNodeWithText("Activo").assertIsDisplayed()
        regla.onNodeWithContentDescription("Cerrar").performClick()
        // Closing returns to Grafo, because the selected tab outlived the detail.
        regla.onNodeWithText("Círculo").assertIsDisplayed()
        regla.onNodeWithText("Correr 10 km").performClick()
        regla.esperar("Sin contenido.")
        // System back reaches the detail's BackHandler, which runs the same close callback as the
        // icon.
        regla.runOnUiThread { regla.activity.onBackPressedDispatcher.onBackPressed() }
        regla.onNodeWithText("Círculo").assertIsDisplayed()
    }

    @Test
    fun capturarCreaElNodoYSaleEnInicioYGrafoAunConFechaCorta() {
        regla.onNodeWithText("Capturar").performClick()
        // Guardar is disabled while the title is empty.
        regla.onNodeWithText("Guardar").assertIsNotEnabled()
        // The first scrollable container is scrolled until Recordatorio is composed, so it can be
        // clicked.
        regla.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("Recordatorio"))
        regla.onNodeWithText("Recordatorio").performClick()
        regla.onNodeWithText("Título").performTextInput("Regar las plantas")
        regla.onNodeWithText("Contenido").performTextInput("Las del balcón")
        // "hoy" is not a full date, and the server stores it unchanged, as the assertion below
        // checks.
        regla.onNodeWithText("Fecha y hora").performTextInput("hoy")
        // The form's only toggleable node sets the recurring flag, which ends up as "true" on the
        // server.
        regla.onNode(isToggleable()).performClick()
        guardar()
        regla.esperar("Regar las plantas")
        regla.onNodeWithText("⏰ Recordatorios").assertIsDisplayed()
        // The last reminder in the listing is taken as the one just created.
        val creado = runBlocking { servidor.api().listarNodos("reminder") }.last()
        assertEquals(listOf("Regar las plantas", "Las del balcón", "hoy", "true"),
            listOf(creado.label, creado.body, creado.nodeDate, creado.recurring.toString()))
        regla.onNodeWithText("Grafo").performClick()
        // The node count rises to 14 while the link count stays at 10.
        regla.onNodeWithText("14 nodos · 10 vínculos").assertIsDisplayed()
        regla.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Regar las plantas"))
    }

    @Test
    fun editarDesdeLaFichaConElCuerpoCifradoOcultoActualizaServidorFichaYLista() {
        abrirDesdeGrafo("Idea para el manifiesto", "Este contenido está cifrado")
        regla.onNodeWithContentDescription("Editar").performClick()
        regla.esperar("El contenido original está cifrado")
        // No text with the encrypted prefix appears, so the ciphertext never reaches a form field.
        regla.onAllNodesWithText("enc:v1:", substring = true).assertCountEquals(0)
        regla.onNodeWithText("Título").assert(hasText("Idea para el manifiesto"))
        regla.onNodeWithText("Título").performTextReplacement("Idea revisada")
        guardar()
        regla.esperar("Idea revisada")
        // After saving an edit, the detail comes back instead of the tabs.
        regla.onNodeWithContentDescription("Editar").assertIsDisplayed()
        // Node 11 is the one opened from the list above.
        assertEquals("Idea revisada", runBlocking { servidor.api().obtenerNodo(11) }.node.label)
        regla.onNodeWithContentDescription("Cerrar").performClick()
        regla.onNodeWithText("Idea revisada").assertIsDisplayed()
    }

    @Test
    fun borrarDesdeLaFichaLoQuitaDelServidorYDeLaListaYCierraLaFicha() {
        abrirDesdeGrafo("Correr 10 km", "Sin contenido.")
        regla.onNodeWithContentDescription("Eliminar").performClick()
        // The node and its one link are gone, 13 to 12 and 10 to 9, and the detail has closed back
        // to Grafo.
        regla.esperar("12 nodos · 9 vínculos")
        regla.onAllNodesWithText("Correr 10 km").assertCountEquals(0)
        assertEquals(12, runBlocking { servidor.api().listarNodos() }.size)
    }

    @Test
    fun inboxMuestraElAvisoPendiente() {
        regla.onNodeWithText("Inbox").performClick()
        // Inbox only shows a snackbar. The visible tab stays the same.
        regla.esperar("Notificaciones: pendiente")
    }
}
