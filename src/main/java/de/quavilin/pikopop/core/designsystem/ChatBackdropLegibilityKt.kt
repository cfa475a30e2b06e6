@file:JvmName("ChatBackdropLegibilityKt")

package de.quavilin.pikopop.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * What the pill is currently sitting on.
 *
 * Unspecified means flat: the pill draws nothing behind its label.
 */
val LocalBackdropPill: ProvidableCompositionLocal<Color> =
    staticCompositionLocalOf { Color.Unspecified }

/** A full pill. */
private val PillShape = RoundedCornerShape(percent = 50)

/**
 * What sits under a label so it can be read over a backdrop, and nothing under
 * it when there is no backdrop for it to fight.
 */
fun Modifier.backdropPill(color: Color, shape: Shape = PillShape): Modifier =
    if (color == Color.Unspecified) this
    else this.clip(shape).background(color).padding(horizontal = 8.dp, vertical = 2.dp)
