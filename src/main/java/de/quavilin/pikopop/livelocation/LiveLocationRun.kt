package de.quavilin.pikopop.livelocation

import de.quavilin.pikopop.core.matrix.LiveLocationRecords
import de.quavilin.pikopop.core.matrix.LiveLocationRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailure
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.RecordedLiveLocation
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.outbox.SessionGate
import de.quavilin.pikopop.feature.timeline.LocationFailure
import de.quavilin.pikopop.feature.timeline.LocationFix
import de.quavilin.pikopop.feature.timeline.OwnLiveLocation
import de.quavilin.pikopop.feature.timeline.locationFailure
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Five seconds, 5_000 ms.
 */
internal const val LIVE_LOCATION_RETRY_MILLIS: Long = 5_000L

private const val STOP_ATTEMPTS: Int = 3

/** Failures that another try may clear. */
internal val WORTH_A_RETRY: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotFound,
    LiveLocationFailureKind.Network,
    LiveLocationFailureKind.NoSession,
)

/** Failures that another try at stopping a beacon may clear. */
internal val STOP_WORTH_A_RETRY: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotFound,
    LiveLocationFailureKind.Network,
)

/** Failures that mean the beacon has already ended. */
val BEACON_IS_OVER: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotLive,
    LiveLocationFailureKind.Redacted,
    LiveLocationFailureKind.UnknownRoom,
)

/**
 * Only a signed-out or ended session gives up the share; any other state keeps it, even one that
 * has failed.
 */
internal fun SessionState.abandonsTheShare(): Boolean =
    this is SessionState.SignedOut || this is SessionState.Ended

/**
 * Keep a live location beacon broadcasting until the share expires, its account signs out, the
 * user stops it or the positions end, then end the beacon on the server.
 *
 * The share stays recorded in [LiveLocationRecords] until the server confirms the stop, so a
 * failed stop leaves the beacon recorded.
 */
internal class LiveLocationRun(
    private val share: OwnLiveLocation,
    private val sessionRepository: SessionRepository,
    private val liveLocationRepository: LiveLocationRepository,
    private val session: SessionGate,
    private val positions: Flow<LocationFix>,
    private val records: LiveLocationRecords,
    private val nowMillis: () -> Long,
) {
    /** Set by the first [run] or [abandon]; any later call does nothing. */
    private val began = AtomicBoolean(false)

    /** The record kept for this share while its beacon may still be live. */
    private val recorded = RecordedLiveLocation(share.roomId, share.beaconId, share.endsAtMillis)

    /** Completed by the user's stop; completing an already-completed deferred elsewhere is harmless. */
    private val stopRequested = CompletableDeferred<Unit>()

    /**
     * Calling this before the race starts still counts, because the stop watcher then finishes at
     * once with `Stopped`.
     */
    fun stop() {
        stopRequested.complete(Unit)
    }

    suspend fun run(): LiveLocationEnd {
        // Only the first begin runs. A second would end the beacon under the race that already
        // started, ending a share from the outside that nobody asked to end.
        if (!began.compareAndSet(false, true)) return LiveLocationEnd.Stopped
        try {
            // Recorded before broadcasting; it is forgotten only once the server confirms the stop.
            remember()
            // Without a session there is nothing to broadcast through.
            if (!session.ensure()) return LiveLocationEnd.NoSession
            return race()
        } finally {
            // By `finally` rather than after the race, so the beacon is also ended when this call
            // fails or is cancelled.
            withContext(NonCancellable) { endBeacon() }
        }
    }

    /**
     * Ends the beacon on the server without running the share, unless [run] or [abandon] already
     * began. No new run may follow this one.
     *
     * Runs uncancellable, so the ending completes even if the caller is cancelled.
     */
    suspend fun abandon() {
        if (!began.compareAndSet(false, true)) return
        withContext(NonCancellable) {
            // The record comes before the stop, so a stop that fails leaves the beacon recorded,
            // as it does in `run`.
            remember()
            endBeacon()
        }
    }

    private suspend fun race(): LiveLocationEnd = coroutineScope {
        val ended = CompletableDeferred<LiveLocationEnd>()

        val watchers = listOf(
            launch {
                // A share already past its end waits zero and expires at once. With an end at
                // 60_000 and now at 45_000, the wait is 15_000 ms.
                delay((share.endsAtMillis - nowMillis()).coerceAtLeast(0))
                ended.complete(LiveLocationEnd.Expired)
            },
            launch {
                sessionRepository.sessionState
                    .first { it.abandonsTheShare() }
                ended.complete(LiveLocationEnd.SignedOut)
            },
            launch {
                stopRequested.await()
                ended.complete(LiveLocationEnd.Stopped)
            },
            // `follow` completes `ended` itself when a fix forces an end, and with its own result
            // once the positions end or fail.
            launch { ended.complete(follow(ended)) },
        )

        // Only the first `complete` counts; later completions by the other watchers return false
        // and change nothing.
        val outcome = ended.await()
        // Cancelling the watchers also stops any retry still sleeping inside `deliver`.
        watchers.forEach { it.cancel() }
        outcome
    }

    // Broadcasts every fix until the positions end or fail.
    private suspend fun follow(ended: CompletableDeferred<LiveLocationEnd>): LiveLocationEnd = try {
        // `collectLatest` cancels the `deliver` still running for the previous fix whenever a new
        // fix arrives, so only the newest point is ever retried.
        positions.collectLatest { fix ->
            deliver(fix.point)?.let(ended::complete)
        }
        // The positions ended, so there is nothing left to share.
        LiveLocationEnd.NoPosition
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not reported as a failing position source.
        throw e
    } catch (e: Exception) {
        // A failing position source ends the share; location switched off is reported apart.
        if (e.locationFailure() == LocationFailure.Off) LiveLocationEnd.LocationOff
        else LiveLocationEnd.NoPosition
    }

    /**
     * Sends one fix, retrying failures worth a retry every few seconds until it lands or a newer
     * fix replaces it.
     *
     * Returns the end this fix forces, if any.
     */
    private suspend fun deliver(point: GeoPoint): LiveLocationEnd? {
        while (true) {
            // A null from `send` means the fix landed. A missing session is handled like a failed
            // send of kind `NoSession`.
            val kind = if (session.ensure()) send(point) ?: return null else LiveLocationFailureKind.NoSession
            if (kind in BEACON_IS_OVER) return LiveLocationEnd.NotLive
            if (kind !in WORTH_A_RETRY) return null
            delay(BROADCAST_RETRY_MILLIS)
        }
    }

    private suspend fun send(point: GeoPoint): LiveLocationFailureKind? {
        val result = liveLocationRepository.sendLiveLocation(share.roomId, point)
        // A send that finishes after this coroutine was cancelled, for instance because a newer
        // fix replaced it, throws here, so its outcome is never acted on.
        currentCoroutineContext().ensureActive()
        // Failures that are not a `LiveLocationFailure` are treated as `Other`.
        return result.exceptionOrNull()?.let { (it as? LiveLocationFailure)?.kind ?: LiveLocationFailureKind.Other }
    }

    private suspend fun remember() {
        try {
            records.record(recorded)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Better to share unrecorded than to refuse to share.
        }
    }

    private suspend fun forget() {
        try {
            records.forget(recorded)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Failing to drop the record does not undo the confirmed stop.
        }
    }

    /**
     * Stops the beacon on the server, retrying failures worth a retry. [forget] is reached only
     * when the server confirms the stop or reports the beacon already over, so a failed stop
     * stays recorded.
     */
    private suspend fun endBeacon() {
        var attempt = 0
        while (true) {
            // A thrown failure counts like a returned one.
            val failure = try {
                liveLocationRepository.stopLiveLocation(share.roomId).exceptionOrNull()
            } catch (e: Throwable) {
                e
            }
            val kind = (failure as? LiveLocationFailure)?.kind
            // Either the beacon is stopped, or the server already agrees it is.
            if (failure == null || kind != null && kind in BEACON_IS_OVER) break
            // A failure without a known kind ends the attempts and leaves the share recorded. With
            // 2 retries, the stop is tried at most three times, about 5 seconds apart.
            if (kind == null || kind !in STOP_WORTH_A_RETRY || attempt == STOP_RETRY_ATTEMPTS) return
            delay(BROADCAST_RETRY_MILLIS)
            attempt++
        }
        forget()
    }

    private companion object {
        const val BROADCAST_RETRY_MILLIS = 5_000L
        // Two further tries after the first.
        const val STOP_RETRY_ATTEMPTS = 2
    }
}
