package de.quavilin.pikopop.core.designsystem

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Active theme's semantic role colour bundle, provided by [PikoPopTheme]. Defaults to the default
 * theme's light bundle so previews and any composable outside the provider still render.
 */
val LocalPikoStateColors = staticCompositionLocalOf { PikoThemes.default.lightStateColors }

/**
 * Derives the semantic [PikoStateColors] bundle from a [PikoPalette]'s success and warning tones,
 * using its line and ink colours for the muted states.
 */
fun stateColorsOf(palette: PikoPalette): PikoStateColors = PikoStateColors(
    success = palette.success.color,
    onSuccess = palette.success.onColor,
    successContainer = palette.success.container,
    warning = palette.warning.color,
    onWarning = palette.warning.onColor,
    warningContainer = palette.warning.container,
    muted = palette.line,
    onMuted = palette.ink,
)
