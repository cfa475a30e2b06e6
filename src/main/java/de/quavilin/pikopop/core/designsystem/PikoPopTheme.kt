package de.quavilin.pikopop.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** Whether the resolved effective theme is dark. Lets screens read it without threading it. */
val LocalPikoDarkTheme = staticCompositionLocalOf { false }

/**
 * Provides the Piko Pop design system. Wraps [MaterialTheme] with the active [PikoTheme]'s colour
 * scheme + type + shapes and additionally exposes its [PikoStateColors] via [LocalPikoStateColors],
 * so any composable can reach semantic colours (including dark-tuned role tones).
 */
@Composable
fun PikoPopTheme(appearance: PikoAppearance, content: @Composable () -> Unit) {
    val theme = PikoThemes.of(appearance.themeId)
    // The system setting is passed in and the appearance resolves the effective mode; every lookup
    // below reuses this one flag, so Material and semantic colours always agree.
    val dark = appearance.isDark(isSystemInDarkTheme())
    CompositionLocalProvider(
        LocalPikoStateColors provides theme.stateColors(dark),
        LocalPikoDarkTheme provides dark,
    ) {
        // Shapes and type stay fixed across themes; only the colours change.
        MaterialTheme(
            colorScheme = theme.colorScheme(dark),
            shapes = PikoShapes,
            typography = PikoTypography,
            content = content,
        )
    }
}
