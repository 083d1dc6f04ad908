/*
 * Lists the app's sections in declaration order, each with the label and Material icon that
 * represent it.
 */
package com.callerix.close

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Share
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * etiqueta is the visible text, which can differ from the constant name, as Mas shows with "Más".
 */
enum class Seccion(val etiqueta: String, val icono: ImageVector) {
    Inicio("Inicio", Icons.Filled.Home),
    Grafo("Grafo", Icons.Filled.Share),
    Capturar("Capturar", Icons.Filled.Add),
    Inbox("Inbox", Icons.Filled.Inbox),
    Mas("Más", Icons.Filled.MoreHoriz),
}
