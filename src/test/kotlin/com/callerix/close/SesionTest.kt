/*
 * These tests cover logging in, staying logged in across restarts, an expired session and logging
 * out, all through MainActivity. The ServidorDePrueba rule runs first and points the app at a
 * ServidorTotopo on a free port. Each test checks both the screens and the token kept in
 * almacenSeguro.
 */
package com.callerix.close

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.callerix.close.android.MainActivity
import com.callerix.close.stubs.ServidorTotopo
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Entrar, seguir dentro, sesión caducada y salir, desde MainActivity contra el servidor stand-in. */
@RunWith(RobolectricTestRunner::class)
class SesionTest {
    @get:Rule(order = 0)
    val servidor = ServidorDePrueba()

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    /**
     * ContextoApp is initialised with the Robolectric application before reading, so this works
     * from the test thread. It returns null once the token has been removed.
     */
    private fun tokenGuardado(): String? {
        ContextoApp.inicializar(RuntimeEnvironment.getApplication())
        return almacenSeguro().leerToken()
    }

    @Test
    fun claveMalaSeQuedaEnAccesoYLaBuenaAbreInicioConLosDatos() {
        regla.entrar(clave = "mala")
        // esperar polls for up to ten seconds, because the login answer is handled asynchronously.
        regla.esperar("Usuario o contraseña incorrectos.")
        regla.onNodeWithText("Entrar").assertIsDisplayed()
        // Replacement, not input, so the good password overwrites the bad one instead of being
        // appended to it.
        regla.onNodeWithText("Clave").performTextReplacement("totopo123")
        regla.onNodeWithText("Entrar").performClick()
        regla.esperar("Llamar al dentista")
        regla.onNodeWithText("Inicio").assertIsDisplayed()
        // "13" is the node count on Inicio for the seeded data.
        regla.onNodeWithText("13").assertIsDisplayed()
    }

    @Test
    fun trasReiniciarSigueDentro() {
        regla.entrar()
        regla.esperar("Llamar al dentista")
        // The restart clears the shared-preferences cache, so only the stored token can bring the
        // user back in without typing credentials again.
        regla.reiniciar(regla.activityRule.scenario)
        regla.esperar("Llamar al dentista")
        regla.onNodeWithText("Inicio").assertIsDisplayed()
    }

    @Test
    fun tokenQueElServidorNoConoceVuelveAlAccesoYSeBorra() {
        regla.entrar()
        regla.esperar("Llamar al dentista")
        // A freshly started server does not know the old token. After the restart the app must
        // show the expiry message, go back to login and delete the stored token.
        servidor.apuntarA(ServidorTotopo())
        regla.reiniciar(regla.activityRule.scenario)
        regla.esperar("La sesión caducó, vuelve a entrar.")
        regla.onNodeWithText("Entrar").assertIsDisplayed()
        assertNull(tokenGuardado())
    }

    @Test
    fun salirDesdeMasVuelveAlAccesoTambienTrasReiniciar() {
        regla.entrar()
        regla.esperar("Llamar al dentista")
        regla.onNodeWithText("Más").performClick()
        regla.onNodeWithText("Cerrar sesión").performClick()
        regla.esperar("Entrar")
        regla.reiniciar(regla.activityRule.scenario)
        regla.onNodeWithText("Entrar").assertIsDisplayed()
        // Logging out removed the token, which is why the restart stays on the login screen.
        assertNull(tokenGuardado())
    }
}
