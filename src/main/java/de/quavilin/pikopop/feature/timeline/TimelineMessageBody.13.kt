package de.quavilin.pikopop.feature.timeline

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// State-backed helpers for the voice body and a float pass-through for the
// poll answer row.

private fun voiceBodySetFraction(
    volumeFraction: MutableState<Float>,
    fraction: Float,
) {
    volumeFraction.value = fraction
}

/**
 * Reading value on each call gets the current lambda, not one captured earlier.
 */
private fun voiceBodyCurrentCallback(freshState: State<(Float) -> Unit>): (Float) -> Unit =
    freshState.value

private fun pollAnswerRowProgress(it: Float): Float = it
