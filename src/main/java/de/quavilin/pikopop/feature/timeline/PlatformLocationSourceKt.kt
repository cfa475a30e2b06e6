package de.quavilin.pikopop.feature.timeline

import android.location.Location
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Delivers [outcome] once; a second platform callback has nobody left listening. */
internal fun CancellableContinuation<FixOutcome>.answer(outcome: FixOutcome) {
    // Resuming twice would throw; late callbacks after an answer or cancellation are ignored.
    if (isActive) resume(outcome)
}

internal fun Location.toPoint() = GeoPoint(
    latitude,
    longitude,
    if (hasAccuracy()) accuracy.toDouble() else null,
)
