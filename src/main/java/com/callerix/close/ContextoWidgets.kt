package com.callerix.close

/**
 * La foto de datos que alimenta a los widgets: nodos, aristas, amigos,
 * conversaciones, media y estadísticas, en un solo contenedor tipado.
 */
data class ContextoWidgets(
    /** Todos los nodos. */
    val nodos: List<Nodo> = emptyList(),
    /** Todas las aristas. */
    val aristas: List<Arista> = emptyList(),
    /** La lista de gente. */
    val amigos: List<Nodo> = emptyList(),
    /** Las conversaciones. */
    val conversaciones: List<Conversacion> = emptyList(),
    /** La media. */
    val media: List<Media> = emptyList(),
    /** Cifras de actividad. */
    val stats: Estadisticas? = null,
) {
    /** El índice id→nodo. */
    val porId: Map<Long, Nodo> get() = nodos.associateBy { it.id }

    /**
     * Los próximos hitos: fechas vigentes (recurrentes + no vencidas), por
     * cercanía; un recurrente cuenta por su próxima vez: este año si su mes y día
     * aún no han pasado, si no el siguiente.
     */
    fun proximos(hoy: String, limite: Int = 6): List<Nodo> =
        nodos
            .filter { it.nodeDate != null }
            .filter { it.recurring || it.nodeDate!! >= hoy }
            .sortedBy {
                val md = it.nodeDate!!.drop(5)
                if (!it.recurring) it.nodeDate
                else if (md >= hoy.drop(5)) hoy.take(5) + md
                else "${hoy.take(4).toInt() + 1}-$md"
            }
            .take(limite)

    /** Nodos de uno o más tipos, recientes primero. */
    fun deTipo(tipos: Array<String>, limite: Int = 6): List<Nodo> =
        nodos
            .filter { it.type in tipos }
            .sortedByDescending { it.updatedAt ?: it.createdAt ?: "" }
            .take(limite)
}
