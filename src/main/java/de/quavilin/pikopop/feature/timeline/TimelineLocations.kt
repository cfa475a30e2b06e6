package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.OutgoingLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Location sharing for the timeline: locates through [LocationSource] and
 * sends the resulting fix to the room.
 */
class TimelineLocations(
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
    private val source: LocationSource,
    private val timeline: () -> RoomTimeline?,
    private val onSent: () -> Unit,
) {
    private var locating: Job? = null

    /**
     * Ask for a fix. One precision at a time: asking again starts over and
     * forgets the earlier request. The result is only applied while the
     * share is still locating.
     */
    fun requested(precision: LocationPrecision) {
        // Cancelling the earlier request keeps its late result from landing on top of this
        // precision's state.
        locating?.cancel()
        states.update { it.copy(locationShare = LocationShare.Locating(precision)) }
        locating = scope.launch {
            source.current(precision)
                .onSuccess {
                    states.update { s ->
                        if (s.locationShare is LocationShare.Locating) {
                            s.copy(locationShare = LocationShare.Ready(it))
                        } else {
                            s
                        }
                    }
                }
                .onFailure { cause ->
                    states.update { s ->
                        if (s.locationShare is LocationShare.Locating) {
                            s.copy(locationShare = LocationShare.Failed(precision, cause.locationFailure()))
                        } else {
                            s
                        }
                    }
                }
        }
    }

    /** Asks again with the precision of the failed request. */
    fun retried() {
        (states.value.locationShare as? LocationShare.Failed)
            ?.let { requested(it.precision) }
    }

    /**
     * Back in the app: asks again only if the last request failed because
     * location was switched off.
     */
    fun resumed() {
        // A failure of any other kind stays shown until retried.
        states.value.locationShare
            ?.let { it as? LocationShare.Failed }
            ?.takeIf { it.switchedOff }
            ?.let { requested(it.precision) }
    }

    /**
     * If the source reports location switched off for [precision], stops
     * locating and shows that failure. Returns whether it did.
     */
    fun saidSwitchedOff(precision: LocationPrecision): Boolean {
        if (!source.switchedOff(precision)) return false
        // The pending request's result would be ignored anyway, since the share is no longer
        // locating.
        locating?.cancel()
        locating = null
        states.update { it.copy(locationShare = LocationShare.Failed(precision, LocationFailure.Off)) }
        return true
    }

    /** Location not granted: closes the picker and says so. */
    fun permissionDenied() {
        states.update {
            it.copy(
                actionError = "Ohne Zugriff auf den Standort kann Piko Pop ihn nicht senden",
                locationShare = null,
            )
        }
    }

    /**
     * Sends the point of the ready fix to the room, closing the picker first.
     * A send that fails shows an error.
     */
    fun send() {
        // With no ready fix or no timeline, nothing happens and the picker stays open.
        val fix = (states.value.locationShare as? LocationShare.Ready)?.fix ?: return
        val timeline = timeline() ?: return
        // The picker closes before the send runs, so a failed send shows only as an error message.
        states.update { it.copy(locationShare = null) }
        onSent()
        scope.launch {
            timeline.sendLocation(OutgoingLocation(fix.point))
                .onFailure { cause ->
                    states.update {
                        // Falls back to fixed text when the failure carries no message.
                        it.copy(actionError = cause.message ?: "Der Standort wurde nicht gesendet")
                    }
                }
        }
    }

    /** Close without sending; stops any locating still running. */
    fun dismissed() {
        locating?.cancel()
        locating = null
        states.update { it.copy(locationShare = null) }
    }
}
