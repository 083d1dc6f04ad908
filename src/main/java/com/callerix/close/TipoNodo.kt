/*
 * Immutable value pairing a key and label with a color and icon string.
 */
package com.callerix.close

import androidx.compose.ui.graphics.Color

data class TipoNodo(val clave: String, val etiqueta: String, val color: Color, val icono: String)
