package com.callerix.close

import androidx.compose.ui.graphics.Color

// Estado de un nodo: clave, etiqueta visible y color con que se muestra.
data class EstadoNodo(val clave: String, val etiqueta: String, val color: Color)
