/*
 * Builds the app's Material 3 theme from Tokens: a dark and a light color scheme, one typography,
 * and a set of extra colors that Material's scheme has no slot for. TotopoTheme picks dark or
 * light from one flag, provides the matching ColoresExtra through LocalExtra, then wraps content
 * in MaterialTheme. Composables below it read standard colors from MaterialTheme and the extra
 * ones from LocalExtra.current. Both schemes map tokens to roles the same way, so a new role has
 * to be added to both.
 */
package com.callerix.close

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

// Colores extra expuestos por CompositionLocal; por defecto, los del tema oscuro.
val LocalExtra = staticCompositionLocalOf {
    // This default is used only where LocalExtra is read outside TotopoTheme; it repeats the dark
    // branch of TotopoTheme, so the two must be changed together.
    ColoresExtra(
        Tokens.Oscuro.surface2, Tokens.Oscuro.surfaceHover, Tokens.Oscuro.border,
        Tokens.Oscuro.borderSoft, Tokens.Oscuro.textMuted, Tokens.Oscuro.success,
    )
}

/**
 * Several roles reuse one token: the containers equal their base colors, and surfaceContainerLow
 * and surfaceContainerLowest both take bg, so those Material levels render alike.
 */
private val EsquemaOscuro = darkColorScheme(
    primary = Tokens.Oscuro.primary,
    onPrimary = Tokens.Oscuro.onPrimary,
    primaryContainer = Tokens.Oscuro.primary,
    onPrimaryContainer = Tokens.Oscuro.onPrimary,
    secondary = Tokens.Oscuro.primaryHover,
    onSecondary = Tokens.Oscuro.onPrimary,
    inversePrimary = Tokens.Oscuro.primaryHover,
    secondaryContainer = Tokens.Oscuro.surfaceHover,
    onSecondaryContainer = Tokens.Oscuro.text,
    tertiary = Tokens.Oscuro.success,
    onTertiary = Tokens.Oscuro.textInvert,
    background = Tokens.Oscuro.bg,
    onBackground = Tokens.Oscuro.text,
    surface = Tokens.Oscuro.surface,
    onSurface = Tokens.Oscuro.text,
    surfaceVariant = Tokens.Oscuro.surface2,
    onSurfaceVariant = Tokens.Oscuro.textMuted,
    errorContainer = Tokens.Oscuro.danger,
    onErrorContainer = Tokens.Oscuro.onPrimary,
    error = Tokens.Oscuro.danger,
    onError = Tokens.Oscuro.onPrimary,
    outline = Tokens.Oscuro.border,
    outlineVariant = Tokens.Oscuro.borderSoft,
    surfaceContainer = Tokens.Oscuro.surface,
    surfaceContainerHigh = Tokens.Oscuro.surface2,
    surfaceContainerHighest = Tokens.Oscuro.surfaceHover,
    surfaceContainerLow = Tokens.Oscuro.bg,
    surfaceContainerLowest = Tokens.Oscuro.bg,
)

/**
 * Uses the same role-to-token mapping as EsquemaOscuro but draws from Tokens.Claro; keeping the
 * two mappings in step keeps light and dark screens consistent.
 */
private val EsquemaClaro = lightColorScheme(
    primary = Tokens.Claro.primary,
    onPrimary = Tokens.Claro.onPrimary,
    primaryContainer = Tokens.Claro.primary,
    onPrimaryContainer = Tokens.Claro.onPrimary,
    secondary = Tokens.Claro.primaryHover,
    onSecondary = Tokens.Claro.onPrimary,
    inversePrimary = Tokens.Claro.primaryHover,
    secondaryContainer = Tokens.Claro.surfaceHover,
    onSecondaryContainer = Tokens.Claro.text,
    tertiary = Tokens.Claro.success,
    onTertiary = Tokens.Claro.textInvert,
    background = Tokens.Claro.bg,
    onBackground = Tokens.Claro.text,
    surface = Tokens.Claro.surface,
    onSurface = Tokens.Claro.text,
    surfaceVariant = Tokens.Claro.surface2,
    onSurfaceVariant = Tokens.Claro.textMuted,
    errorContainer = Tokens.Claro.danger,
    onErrorContainer = Tokens.Claro.onPrimary,
    error = Tokens.Claro.danger,
    onError = Tokens.Claro.onPrimary,
    outline = Tokens.Claro.border,
    outlineVariant = Tokens.Claro.borderSoft,
    surfaceContainer = Tokens.Claro.surface,
    surfaceContainerHigh = Tokens.Claro.surface2,
    surfaceContainerHighest = Tokens.Claro.surfaceHover,
    surfaceContainerLow = Tokens.Claro.bg,
    surfaceContainerLowest = Tokens.Claro.bg,
)

/**
 * Only six styles are set, with sizes from Tokens.Texto xs through xxl; every other Typography
 * slot keeps Material's default.
 */
private val TipografiaTotopo = Typography(
    headlineMedium = TextStyle(fontSize = Tokens.Texto.xxl, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(fontSize = Tokens.Texto.xl, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(fontSize = Tokens.Texto.lg, fontWeight = FontWeight.SemiBold),
    // Cuerpo
    bodyLarge = TextStyle(fontSize = Tokens.Texto.md, fontWeight = FontWeight.Normal),
    bodyMedium = TextStyle(fontSize = Tokens.Texto.sm, fontWeight = FontWeight.Normal),
    // Etiqueta menor
    labelSmall = TextStyle(fontSize = Tokens.Texto.xs, fontWeight = FontWeight.Medium),
)

@Composable
fun TotopoTheme(
    oscuro: Boolean = true,
    content: @Composable () -> Unit,
) {
    // ColoresExtra takes its arguments by position, so their order must match its constructor;
    // both branches pass the same six token names in the same order.
    val extra = if (oscuro) ColoresExtra(
        Tokens.Oscuro.surface2, Tokens.Oscuro.surfaceHover, Tokens.Oscuro.border,
        Tokens.Oscuro.borderSoft, Tokens.Oscuro.textMuted, Tokens.Oscuro.success,
    ) else ColoresExtra(
        Tokens.Claro.surface2, Tokens.Claro.surfaceHover, Tokens.Claro.border,
        Tokens.Claro.borderSoft, Tokens.Claro.textMuted, Tokens.Claro.success,
    )
    // The provider sits outside MaterialTheme so content sees both; because LocalExtra is a
    // staticCompositionLocalOf, changing extra recomposes the whole subtree rather than only the
    // readers.
    CompositionLocalProvider(LocalExtra provides extra) {
        MaterialTheme(
            colorScheme = if (oscuro) EsquemaOscuro else EsquemaClaro,
            typography = TipografiaTotopo,
            content = content,
        )
    }
}
