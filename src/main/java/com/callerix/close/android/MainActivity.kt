package com.callerix.close.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.callerix.close.App
import com.callerix.close.AlmacenSeguro
import com.callerix.close.ContextoApp
import com.callerix.close.EstadoApp
import com.callerix.close.PantallaFallo
import com.callerix.close.RegistroFallos
import com.callerix.close.almacenSeguro

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Instala el registrador de fallos y conecta el contexto de Android
        // antes de pintar nada.
        RegistroFallos.instalar(applicationContext)
        ContextoApp.inicializar(this)
        // Si quedó un fallo guardado de una corrida anterior, lo mostramos
        // con su traza en vez de abrir la app.
        val falloPrevio = RegistroFallos.ultimo(applicationContext)
        setContent {
            // Deleting the saved fault does not reset falloPrevio, so this remembered flag is what
            // switches to the app.
            var verFallo by remember { mutableStateOf(falloPrevio != null) }
            // The null check lets falloPrevio be passed as non-null.
            if (verFallo && falloPrevio != null) {
                PantallaFallo(falloPrevio) {
                    RegistroFallos.limpiar(applicationContext)
                    verFallo = false
                }
            } else {
                // Si el almacén seguro no se puede abrir, el estado se crea
                // sin él.
                val estado = remember {
                    // Any exception from almacenSeguro() becomes null.
                    val almacen = runCatching { almacenSeguro() }.getOrNull()
                    EstadoApp(almacen = almacen)
                }
                App(estado)
            }
        }
    }
}
