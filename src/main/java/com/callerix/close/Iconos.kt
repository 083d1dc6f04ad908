package com.callerix.close

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Iconos de las acciones de la ficha. Leer uno dentro de un composable lo dibuja, con su
 * descripción en español.
 */
object Iconos {
    val Cerrar: Unit @Composable get() = Icon(Icons.Filled.Close, contentDescription = "Cerrar")
    val Editar: Unit @Composable get() = Icon(Icons.Filled.Edit, contentDescription = "Editar")
    val Eliminar: Unit @Composable get() = Icon(Icons.Filled.Delete, contentDescription = "Eliminar")
    val Abrir: Unit @Composable get() = Icon(Icons.Filled.ChevronRight, contentDescription = "Abrir")
}

/** El icono de cerrar (X). */
val LucideX: ImageVector get() = Icons.Filled.Close

/** Dibuja [vector] como icono, sin descripción. */
@Composable
fun ic(vector: ImageVector) = Icon(vector, contentDescription = null)
