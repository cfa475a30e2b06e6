package de.quavilin.pikopop.feature.timeline

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

/** Setzt den Versatz sofort auf den aktuellen Wischweg. */
internal suspend fun snapTravelToSwipeOffset(
    travel: Animatable<Float, AnimationVector1D>,
    swipe: MutableState<ReplySwipe>,
) {
    // Jumps with no animation, stops any running animation, and reads the offset once.
    travel.snapTo(swipe.value.offset)
}
