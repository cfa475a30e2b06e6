package de.quavilin.pikopop.feature.timeline

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Lässt den Versatz zurück auf null gleiten. */
internal suspend fun animateTravelToZero(travel: Animatable<Float, AnimationVector1D>) {
    // Suspends until the offset reaches zero; a newer animation on travel cancels it.
    travel.animateTo(0f)
}
