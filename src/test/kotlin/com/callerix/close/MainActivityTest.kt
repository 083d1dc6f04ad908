/*
 * These tests cover startup without any server. They check the login screen, how a crash recorded
 * on a previous run is reported and then cleared, and the preview state. The key-store rule runs
 * before the activity rule, so MainActivity starts with the key store already installed.
 */
package com.callerix.close

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.callerix.close.android.MainActivity
import com.callerix.close.stubs.AlmacenClavesAndroid
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** El arranque: la pantalla de acceso, el informe de un fallo previo y la vista previa. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A lower order makes this the outer rule, so it is set up before MainActivity launches.
     */
    @get:Rule(order = 0)
    val claves = AlmacenClavesAndroid.regla()

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancaEnElAccesoConEntrarApagadoMientrasFalteUnCampo() {
        regla.onNodeWithText("Totopo").assertIsDisplayed()
        regla.onNodeWithText("Entrar").assertIsNotEnabled()
        regla.onNodeWithText("Usuario").performTextInput("ana")
        // With only the user name typed, Entrar stays disabled. It enables once both fields have
        // text.
        regla.onNodeWithText("Entrar").assertIsNotEnabled()
        regla.onNodeWithText("Clave").performTextInput("totopo123")
        regla.onNodeWithText("Entrar").assertIsEnabled()
    }

    @Test
    fun unFalloSinControlSeMuestraAlArrancarYContinuarLoBorra() {
        // The exception is thrown on another thread and joined. It reaches the default
        // uncaught-exception handler without failing the test thread, and the next launch must
        // show it.
        Thread { throw IllegalStateException("fallo de prueba") }.apply { start(); join() }
        // The new activity reads the crash recorded by the previous one.
        regla.reiniciar(regla.activityRule.scenario)
        regla.onNodeWithText("La app se cerró sola").assertIsDisplayed()
        regla.onNodeWithText("fallo de prueba", substring = true).assertIsDisplayed()
        regla.onNodeWithText("Continuar").performClick()
        regla.onNodeWithText("Entrar").assertIsDisplayed()
        // Continuar clears the stored report, so it is shown only once.
        assertNull(RegistroFallos.ultimo(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun laVistaPreviaPintaLaAppConLosDatosDeEjemploSinServidor() {
        // This replaces the content with App over preview state built from nodosDeEjemplo. The
        // "84" and "8 nodos" checked below come from that sample data.
        regla.runOnUiThread { regla.activity.setContent { App(EstadoApp.paraPreview(nodosDeEjemplo)) } }
        regla.onNodeWithText("84").assertIsDisplayed()
        regla.onNodeWithText("Grafo").performClick()
        regla.onNodeWithText("8 nodos").assertIsDisplayed()
        regla.onNodeWithText("Mariana").assertIsDisplayed()
    }
}
