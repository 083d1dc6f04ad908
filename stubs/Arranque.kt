package com.callerix.close.stubs

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.callerix.close.android.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Stand-in del lanzador del teléfono (no es una prueba): Robolectric hace de Android, arranca
 * MainActivity (con el almacén de claves stand-in ya instalado), la deja asentarse y guarda lo
 * que muestra en target/pantalla.png.
 * Se corre con `mvn test -Dtest=Arranque`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Arranque {
    @get:Rule(order = 0)
    val claves = AlmacenClavesAndroid.regla()

    @get:Rule(order = 1)
    val regla = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancar() {
        // Deja que lleguen las respuestas del servidor: solo se entregan con el hilo principal libre.
        repeat(30) {
            Thread.sleep(100)
            regla.waitForIdle()
        }
        val png = File("target/pantalla.png")
        png.outputStream().use {
            regla.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Pantalla guardada en ${png.absolutePath}")
    }
}
