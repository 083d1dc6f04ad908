package com.callerix.close

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tokens de diseño de nodo79.
 *
 * Fuente de los valores visuales: colores, tamaños de texto, espacios y radios.
 */

object Tokens {

    /**
     * Claro and Oscuro have the same member names, so callers can switch theme by object. A color
     * added here needs its pair in Oscuro.
     */
    object Claro {
        val bg = Color(0xFFF5F7FA)
        val surface = Color(0xFFFFFFFF)
        val surface2 = Color(0xFFEEF1F6)
        val surfaceHover = Color(0xFFE3E8F0)
        val border = Color(0xFFDBE1EA)
        val borderSoft = Color(0xFFECEFF4)
        val text = Color(0xFF131826)
        val textMuted = Color(0xFF5A6678)
        val textInvert = Color(0xFFFFFFFF)
        val primary = Color(0xFF4F7DFF)
        val primaryHover = Color(0xFF6C93FF)
        val danger = Color(0xFFF0506A)
        val dangerHover = Color(0xFFFF6B82)
        val success = Color(0xFF2BBF7A)
        val onPrimary = Color(0xFFFFFFFF)
        val focusRing = Color(0xFF6C93FF)
    }

    /**
     * Oscuro. Los colores de acento (primary, danger, success, focusRing)
     * son los mismos que en el tema claro.
     */
    object Oscuro {
        val bg = Color(0xFF0B0E14)
        val surface = Color(0xFF141925)
        val surface2 = Color(0xFF1D2333)
        val surfaceHover = Color(0xFF283044)
        val border = Color(0xFF2B3346)
        val borderSoft = Color(0xFF1C2233)
        val text = Color(0xFFEEF1F7)
        /**
         * Also the neutral fallback of Tipos.de and Nodo.de, so unknown types look like muted text.
         */
        val textMuted = Color(0xFF97A1B5)
        val textInvert = Color(0xFF0B0E14)
        /**
         * The accent block repeats Claro's values by hand. Changing one theme's accent does not
         * change the other.
         */
        val primary = Color(0xFF4F7DFF)
        val primaryHover = Color(0xFF6C93FF)
        val danger = Color(0xFFF0506A)
        val dangerHover = Color(0xFFFF6B82)
        val success = Color(0xFF2BBF7A)
        val onPrimary = Color(0xFFFFFFFF)
        val focusRing = Color(0xFF6C93FF)
    }

    object Texto {
        val xs = 12.sp
        val sm = 14.sp
        val md = 16.sp
        val lg = 18.sp
        val xl = 24.sp
        val xxl = 32.sp
    }

    /**
     * Names are steps, not multiples: s5 is 24dp and s8 is 48dp.
     */
    object Espacio {
        val s0 = 0.dp
        val s1 = 4.dp
        val s2 = 8.dp
        val s3 = 12.dp
        val s4 = 16.dp
        val s5 = 24.dp
        val s6 = 32.dp
        val s8 = 48.dp
    }

    object Radio {
        val sm = 7.dp
        val md = 11.dp
        val lg = 18.dp
    }

    /**
     * Colores de categoría de nodos, los mismos que usa `Tipos`.
     */
    object Nodo {
        val thought = Color(0xFF0891B2)
        val friend = Color(0xFF2563EB)
        val update = Color(0xFF65A30D)
        val reminder = Color(0xFFDC2626)
        val say = Color(0xFFDB2777)
        val tag = Color(0xFF6366F1)
        val goal = Color(0xFF0D9488)
        val note = Color(0xFFF59E0B)
        val plan = Color(0xFF16A34A)
        val event = Color(0xFFF97316)
        val topic = Color(0xFF9333EA)
        val message = Color(0xFF0EA5E9)
        val like = Color(0xFF10B981)      // feedback de lectura positivo
        val dislike = Color(0xFFF43F5E)   // feedback de lectura negativo

        /** Color de categoría por tipo de nodo; default neutro si no existe. */
        fun de(tipo: String): Color = when (tipo) {
            "thought" -> thought
            "friend" -> friend
            "update" -> update
            "reminder" -> reminder
            "say" -> say
            "tag" -> tag
            "goal" -> goal
            "note" -> note
            "plan" -> plan
            "event" -> event
            "topic" -> topic
            "message" -> message
            "like" -> like
            "dislike" -> dislike
            else -> Oscuro.textMuted
        }
    }
}
