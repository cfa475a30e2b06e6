/*
 * An accent colour with its on-colour and container colour.
 */
package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.graphics.Color

data class PikoAccent(val color: Color, val onColor: Color, val container: Color)
