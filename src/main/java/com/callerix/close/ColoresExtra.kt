package com.callerix.close

import androidx.compose.ui.graphics.Color

/**
 * Colores extra de la app: superficies, bordes, texto atenuado y éxito.
 */
data class ColoresExtra(
    val surface2: Color,
    val surfaceHover: Color,
    val border: Color,
    val borderSoft: Color,
    val textMuted: Color,
    val success: Color,
)
