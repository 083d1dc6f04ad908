package com.callerix.close

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Estado de la app y orquestación de las acciones contra la API (login,
 * carga del grafo, guardar el token, borrar).
 */
class EstadoApp(
    private val api: ApiTotopo = ApiTotopo(),
    private val almacen: AlmacenSeguro? = null,
) {
    /** La pantalla que está viva ahora. */
    sealed interface Pantalla {
        data object Acceso : Pantalla
        data object Circulo : Pantalla
    }

    var pantalla: Pantalla by mutableStateOf(Pantalla.Acceso)
        private set
    var cargando by mutableStateOf(false)
        private set
    var error: String? by mutableStateOf(null)
        private set
    var nodos: List<Nodo> by mutableStateOf(emptyList())
        private set
    var vinculos: Int by mutableStateOf(0)
        private set

    /** Detalle del nodo abierto, o null si ninguno. */
    var detalle: DetalleNodo? by mutableStateOf(null)
        private set

    /** Nodo que se está editando, o null si el formulario es para crear uno nuevo. */
    var editando: Nodo? by mutableStateOf(null)
        private set

    /** True mientras el formulario está abierto para crear un nodo. */
    var creando: Boolean by mutableStateOf(false)
        private set

    /** True mientras se guarda o borra. */
    var guardando: Boolean by mutableStateOf(false)
        private set

    /** Datos que alimentan los widgets de inicio. Se refresca con [recargar]. */
    var contexto: ContextoWidgets by mutableStateOf(ContextoWidgets())
        private set

    init {
        // Inicia sesión sola si ya hay un token guardado de una sesión anterior.
        val guardado = runCatching { almacen?.leerToken() }.getOrNull()
        if (guardado != null) {
            api.usarToken(guardado)
            pantalla = Pantalla.Circulo
        }
    }

    suspend fun entrar(usuario: String, clave: String) {
        // The flag stays true through the nested recargar, which sets it false on exit, so a
        // second tap during the whole login is ignored.
        if (cargando) return  // guardia contra doble envío
        cargando = true
        error = null
        try {
            val token = api.entrar(usuario, clave)
            // The token is stored before the screen switches, so an interrupted login is not
            // remembered as a session.
            almacen?.guardarToken(token)       // persiste la sesión
            pantalla = Pantalla.Circulo
            recargar()
        } catch (e: FalloApi) {
            error = if (e.codigo == "BAD_CREDENTIALS") "Usuario o contraseña incorrectos."
                    else e.message ?: "No se pudo entrar."
        } catch (e: Exception) {
            error = mensajeDe(e)
        } finally {
            cargando = false
        }
    }

    suspend fun recargar() {
        cargando = true
        error = null
        try {
            val grafo = api.obtenerGrafo()
            nodos = grafo.nodes
            vinculos = grafo.edges.size
            // El contexto de los widgets se trae con tolerancia a fallos:
            // si uno falla no tira el círculo (los widgets se quedan con lo que haya).
            val amigos = runCatching { api.listarAmigos() }.getOrElse { emptyList() }
            val conv = runCatching { api.listarConversaciones() }.getOrElse { emptyList() }
            val media = runCatching { api.listarMedia() }.getOrElse { emptyList() }
            // Statistics fall back to null while the lists fall back to empty, so widgets can tell
            // "no stats" apart from zero items.
            val stats = runCatching { api.estadisticas() }.getOrNull()
            contexto = ContextoWidgets(
                grafo.nodes,
                grafo.edges,
                amigos,
                conv,
                media,
                stats,
            )
        } catch (e: FalloApi) {
            // Both codes mean the stored token is unusable. It is cleared in the store and in the
            // client so the next start does not reuse it.
            if (e.codigo == "BAD_TOKEN" || e.codigo == "UNAUTHENTICATED") {
                almacen?.guardarToken(null)    // limpia el token caducado
                api.usarToken(null)
                pantalla = Pantalla.Acceso
                error = "La sesión caducó, vuelve a entrar."
            } else {
                error = e.message ?: "No se pudieron cargar los nodos."
            }
        } catch (e: Exception) {
            error = mensajeDe(e)
        } finally {
            cargando = false
        }
    }

    // --- Nodos: abrir, crear, editar, borrar ---------------------------------------

    /** Abre el detalle del nodo. */
    suspend fun abrirNodo(id: Long) {
        cargando = true
        error = null
        try {
            detalle = api.obtenerNodo(id)
        } catch (e: FalloApi) {
            error = e.message
        } catch (e: Exception) {
            error = mensajeDe(e)
        } finally {
            cargando = false
        }
    }

    fun cerrarDetalle() { detalle = null }

    /** Cierra la sesión y limpia el estado. */
    fun salir() {
        almacen?.guardarToken(null)
        api.usarToken(null)
        nodos = emptyList()
        contexto = ContextoWidgets()
        detalle = null
        pantalla = Pantalla.Acceso
    }

    /**
     * At most one of creando and editando is set, so the form knows whether it is creating or
     * updating.
     */
    fun nuevoNodo() { creando = true; editando = null }
    fun editarNodo(n: Nodo) { editando = n; creando = false }
    fun cerrarFormulario() { editando = null; creando = false }

    /** Crea o actualiza según el formulario; tras guardar cierra el formulario y recarga el grafo. */
    suspend fun guardar(tipo: String, etiqueta: String, cuerpo: String, telefono: String, fecha: String, recurrente: Boolean, estadoNodo: String) {
        if (guardando) return
        guardando = true
        error = null
        try {
            val e = editando
            if (e != null) {
                api.actualizarNodo(e.id, tipo, etiqueta, cuerpo, telefono, fecha, recurrente, estadoNodo)
                // If the refresh fails, the detail sheet closes (null) but the save still counts
                // as done.
                detalle = runCatching { api.obtenerNodo(e.id) }.getOrNull()   // refresca la ficha del nodo
            } else {
                api.crearNodoCompleto(tipo, etiqueta, cuerpo, telefono, fecha, recurrente, estadoNodo)
            }
            // The form closes before recargar. A reload failure shows in error but does not reopen
            // the form.
            cerrarFormulario()
            recargar()
        } catch (e: FalloApi) {
            error = e.message
        } catch (e: Exception) {
            error = mensajeDe(e)
        } finally {
            guardando = false
        }
    }

    suspend fun borrar(id: Long) {
        if (guardando) return
        guardando = true
        error = null
        try {
            api.borrarNodo(id)
            detalle = null
            recargar()
        } catch (e: FalloApi) {
            error = e.message
        } catch (e: Exception) {
            error = mensajeDe(e)
        } finally {
            guardando = false
        }
    }

    /** Un mensaje de error útil: "TipoExcepcion: detalle". */
    private fun mensajeDe(e: Exception): String {
        val tipo = e::class.simpleName ?: "Error"
        // Long messages are cut to their first 160 characters. An exception class without a simple
        // name, such as an anonymous one, is shown as "Error".
        val detalle = e.message?.take(160) ?: "sin detalle"
        return "$tipo: $detalle"
    }

    companion object {
        /** Construye un estado ya cargado con nodos, para las @Preview. */
        fun paraPreview(nodos: List<Nodo>, vinculos: Int = 0): EstadoApp =
            EstadoApp().apply {
                this.nodos = nodos
                this.vinculos = vinculos
                pantalla = Pantalla.Circulo
                // Datos de ejemplo para los widgets.
                contexto = contextoDeEjemplo
            }
    }
}
