/*
 * Defines the corner shapes that PikoPopTheme passes to MaterialTheme, plus a separate
 * percentage-based rounded shape.
 */
package de.quavilin.pikopop.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Radii grow with size class; extraSmall and small both use 10.dp, so they look the same.
 */
val PikoShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(34.dp),
)

/** Squircle-approximated corner, 34 % of the shape's size. */
val PikoSquircle = RoundedCornerShape(34)
