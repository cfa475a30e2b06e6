package de.quavilin.pikopop.core.designsystem

import androidx.compose.material3.ColorScheme

/**
 * A complete Piko Pop design theme: identity plus both light and dark tuned palettes. [label] is the
 * theme's display name. The Material [ColorScheme] and semantic [PikoStateColors] for each
 * mode are derived once at construction.
 */
class PikoTheme(
    val id: PikoThemeId,
    val label: String,
    val light: PikoPalette,
    val dark: PikoPalette,
) {
    /** Light-mode Material colour scheme. */
    val lightScheme: ColorScheme = lightSchemeOf(light, dark)

    /** Dark-mode Material colour scheme. */
    val darkScheme: ColorScheme = darkSchemeOf(dark, light)

    /** Light-mode semantic (success/warning/muted) colours. */
    val lightStateColors: PikoStateColors = stateColorsOf(light)

    /** Dark-mode semantic (success/warning/muted) colours. */
    val darkStateColors: PikoStateColors = stateColorsOf(dark)

    /** Returns the resolved colour palette for the requested [dark] mode. */
    fun palette(dark: Boolean): PikoPalette = if (dark) this.dark else light

    /** Returns the resolved Material colour scheme for the requested [dark] mode. */
    fun colorScheme(dark: Boolean): ColorScheme = if (dark) darkScheme else lightScheme

    /** Returns the resolved semantic state colours for the requested [dark] mode. */
    fun stateColors(dark: Boolean): PikoStateColors = if (dark) darkStateColors else lightStateColors
}
