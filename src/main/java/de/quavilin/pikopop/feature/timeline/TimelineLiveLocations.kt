package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.LiveLocationRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailure
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The live-location surface of the timeline: whether the user may share one at all, starting and
 * ending it, and the user's own position.
 *
 * Whether a share is running in this room is always asked of the launcher rather than remembered.
 */
class TimelineLiveLocations internal constructor(
    private val roomId: String,
    private val sessionRepository: SessionRepository,
    private val liveLocationRepository: LiveLocationRepository,
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
    private val launcher: LiveLocationLauncher,
    private val locationSource: LocationSource,
    private val nowMillis: () -> Long,
    private val saidSwitchedOff: (LocationPrecision) -> Boolean,
) {
    private var locating = false

    /** When the own position behind [TimelineUiState.ownPosition] was taken, or `null`. */
    private var ownPositionAtMillis: Long? = null

    init {
        // Which rooms have a live share running decides whether the timeline offers to start one
        // here or to end one.
        scope.launch { launcher.sharingRooms.collect { rooms -> states.update { it.copy(sharingLiveLocation = roomId in rooms) } } }
        // Whether the user may post live locations here is asked per room, once a session is ready.
        scope.launch {
            sessionRepository.sessionState.collect { state ->
                if (state is SessionState.SignedIn) {
                    states.update { it.copy(ownUserId = state.userId) }
                    val allowed = liveLocationRepository.liveLocationAllowed(roomId).getOrNull()
                    // A failed lookup keeps the previous value. The room is asked again on every
                    // SignedIn state.
                    if (allowed != null) states.update { it.copy(liveLocationAllowed = allowed) }
                }
            }
        }
        // Who is sharing live in this room.
        scope.launch {
            liveLocationRepository.observeLiveLocations(roomId).collect { live ->
                states.update { it.copy(liveShares = live.associateBy { share -> share.beaconId }) }
            }
        }
    }

    /**
     * The user's own position, asked of the system with the given precision, and at most once a
     * minute.
     */
    fun ownPositionWanted(precision: LocationPrecision) {
        // At most one request runs at a time. Calls made meanwhile are dropped, not queued.
        if (locating) return
        val asked = ownPositionAtMillis
        // Reuses a recent position. For example, asked at 10_000 ms, a call at 69_999 returns
        // (59_999 < 60_000) and one at 70_000 asks again. A failed request leaves the time unset
        // or unchanged, so the next call retries at once.
        if (asked != null && nowMillis() - asked < OWN_POSITION_MAX_AGE_MILLIS) return
        locating = true
        scope.launch {
            try {
                locationSource.current(precision).onSuccess { fix ->
                    ownPositionAtMillis = nowMillis()
                    states.update { it.copy(ownPosition = fix.point) }
                }
            } finally {
                // Reset in finally, so a failed or cancelled request does not block later ones.
                locating = false
            }
        }
    }

    /** Asks the room again whether the user may share a live location in it. */
    fun permissionWanted() {
        scope.launch {
            liveLocationRepository.liveLocationAllowed(roomId).onSuccess { allowed ->
                states.update { it.copy(liveLocationAllowed = allowed) }
            }
        }
    }

    /**
     * The share button. With a share already running here it only says so; otherwise it asks for
     * the duration of a fresh share.
     */
    fun requested(precision: LocationPrecision) =
        if (sharingHere()) {
            // Also closes any start dialog that is still open.
            states.update {
                it.copy(actionNote = "Du teilst deinen Standort in diesem Raum schon live", liveLocationStart = null)
            }
        } else {
            states.update { it.copy(liveLocationStart = LiveLocationStart.ChoosingDuration(precision)) }
        }

    /** A duration picked: the share moves on to being confirmed. */
    fun durationChosen(duration: LiveLocationDuration) {
        // Ignored unless a duration is being chosen, for example when the tap arrives after the
        // choice was dismissed.
        states.update { state ->
            val choosing = state.liveLocationStart as? LiveLocationStart.ChoosingDuration
                ?: return@update state
            state.copy(liveLocationStart = LiveLocationStart.Confirming(choosing.precision, duration))
        }
    }

    /** The user confirmed the share. */
    fun confirmed() {
        // The pending confirmation is cleared before the start runs, so a second call finds
        // nothing here and returns without starting a second share.
        val confirming = states.value.liveLocationStart as? LiveLocationStart.Confirming ?: return
        states.update { it.copy(liveLocationStart = null) }
        // Checked again after confirmation because a share may have started here while the dialogs
        // were open. When saidSwitchedOff reports true for the chosen precision, nothing starts
        // either.
        if (sharingHere() || saidSwitchedOff(confirming.precision)) return
        // Read now, so the share carries the room name shown when the user confirmed.
        val title = states.value.title
        scope.launch {
            // Not cancellable, so a start that is under way is not abandoned halfway.
            withContext(NonCancellable) {
                start(confirming, title)
            }
        }
    }

    private suspend fun start(confirming: LiveLocationStart.Confirming, roomName: String) {
        // Taken before the request, so the share's window counts from before the server round
        // trip.
        val startedAt = nowMillis()
        liveLocationRepository.startLiveLocation(roomId, confirming.duration.millis)
            .onFailure { throwable ->
                val failure = throwable as? LiveLocationFailure
                refused(failure?.kind)
                return
            }
            .onSuccess { eventId ->
                val share = OwnLiveLocation(
                    roomId = roomId,
                    roomName = roomName,
                    beaconId = eventId,
                    precision = confirming.precision,
                    startedAtMillis = startedAt,
                    durationMillis = confirming.duration.millis,
                )
                launcher.launch(share).onFailure {
                    // Without the launcher the share would not be kept up, so it is ended again.
                    liveLocationRepository.stopLiveLocation(roomId)
                    refused(kind = null)
                }
            }
    }

    /** The user gave up on the share they asked for. */
    fun dismissed() {
        states.update { it.copy(liveLocationStart = null) }
    }

    fun stop() {
        if (sharingHere()) {
            // A share run by the launcher is ended there; any other goes to the repository.
            launcher.stop(roomId)
            return
        }
        // Only this path reports a failure. An end handed to the launcher shows no message here.
        scope.launch {
            liveLocationRepository.stopLiveLocation(roomId)
                .onFailure { states.update { state -> state.copy(actionError = "Der Live-Standort konnte nicht beendet werden") } }
        }
    }

    /**
     * Reads the launcher's current set each time instead of a stored copy.
     */
    private fun sharingHere(): Boolean = roomId in launcher.sharingRooms.value

    /**
     * A null kind covers failures that are not a LiveLocationFailure and launcher failures. Both
     * get the general message.
     */
    private fun refused(kind: LiveLocationFailureKind?) {
        states.update {
            it.copy(
                actionError = when (kind) {
                    LiveLocationFailureKind.Forbidden -> "In diesem Raum darfst du keinen Live-Standort teilen"
                    else -> "Der Live-Standort konnte nicht gestartet werden"
                },
                // A room that refused the share is no longer offered one.
                liveLocationAllowed = if (kind == LiveLocationFailureKind.Forbidden) false else it.liveLocationAllowed,
            )
        }
    }

    companion object {
        /** How long an own position is reused before the system is asked again. */
        const val OWN_POSITION_MAX_AGE_MILLIS = 60_000L
    }
}
