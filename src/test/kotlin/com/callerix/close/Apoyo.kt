package com.callerix.close

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.callerix.close.android.MainActivity
import com.callerix.close.stubs.AlmacenClavesAndroid
import com.callerix.close.stubs.ServidorTotopo
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.util.ReflectionHelpers

/**
 * Antes de que arranque MainActivity: el almacén de claves del teléfono y el servidor stand-in en
 * un puerto libre, con la app apuntando a él por la propiedad `totopo.api`.
 */
class ServidorDePrueba : ExternalResource() {
    lateinit var servidor: ServidorTotopo

    override fun before() {
        AlmacenClavesAndroid.instalar()
        apuntarA(ServidorTotopo())
    }

    /** Pasa la app a [nuevo] (un servidor recién arrancado no conoce los tokens del anterior). */
    fun apuntarA(nuevo: ServidorTotopo) {
        if (::servidor.isInitialized) servidor.parar()
        servidor = nuevo
        System.setProperty("totopo.api", "http://127.0.0.1:${nuevo.iniciar()}")
    }

    /** Un cliente aparte, con sesión, para ver lo que guarda el servidor. */
    fun api(): ApiTotopo = ApiTotopo().also { runBlocking { it.entrar("ana", "totopo123") } }

    override fun after() {
        servidor.parar()
        System.clearProperty("totopo.api")
    }
}

typealias Regla = AndroidComposeTestRule<*, *>

/** Espera a que algún nodo muestre [texto]; las respuestas llegan cuando el hilo principal queda libre. */
fun Regla.esperar(texto: String) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Escribe usuario y clave en el acceso y pulsa Entrar. */
fun Regla.entrar(usuario: String = "ana", clave: String = "totopo123") {
    onNodeWithText("Usuario").performTextInput(usuario)
    onNodeWithText("Clave").performTextInput(clave)
    onNodeWithText("Entrar").performClick()
}

/**
 * Cierra la actividad y arranca otra, como tras reiniciar la app: las preferencias se vuelven a
 * leer del disco.
 */
fun Regla.reiniciar(actual: ActivityScenario<out ComponentActivity>) {
    actual.close()
    ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
    ActivityScenario.launch(MainActivity::class.java)
    waitForIdle()
}
