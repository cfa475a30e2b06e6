package de.quavilin.pikopop.feature.timeline

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Lässt den Versatz zurück auf null gleiten. */
internal suspend fun animateTravelBackToZero(travel: Animatable<Float, AnimationVector1D>) {
    // Suspends until zero is reached; any later animateTo or snapTo cancels it.
    travel.animateTo(0f)
}
