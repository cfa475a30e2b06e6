package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * The per-theme color surface: the base paper, ink, line, screen, bubble and scrim colors plus
 * the accent roles.
 */
data class PikoPalette(
    val paper: Color,
    val paper2: Color,
    val card: Color,
    val ink: Color,
    val ink2: Color,
    val ink3: Color,
    val line: Color,
    val screen: Color,
    val screen2: Color,
    val bubbleIn: Color,
    val scrim: Color,
    val primary: PikoAccent,
    val secondary: PikoAccent,
    val tertiary: PikoAccent,
    val success: PikoAccent,
    val warning: PikoAccent,
    val danger: PikoAccent,
)
