package de.quavilin.pikopop.livelocation

import de.quavilin.pikopop.core.matrix.LiveLocationRecords
import de.quavilin.pikopop.core.matrix.LiveLocationRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailure
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.RecordedLiveLocation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** How many times recovery tries before it gives up. */
internal const val LIVE_LOCATION_RECOVERY_ATTEMPTS: Int = 3

/** Time allowed for a logout during recovery. */
internal const val LIVE_LOCATION_LOGOUT_BUDGET_MILLIS: Long = 10_000L

/**
 * One minute, 1_000 × 60 = 60,000 ms, the same span as LEASE_HEADROOM_MILLIS in the service.
 */
private val RECOVERY_LEASE_MILLIS: Long = 1_000L * 60

/** Failures that another recovery attempt may clear. */
internal val RECOVERY_WORTH_A_RETRY: Set<LiveLocationFailureKind> = setOf(
    LiveLocationFailureKind.NotFound,
    LiveLocationFailureKind.Network,
)

/**
 * Ends live-location beacons that this install left running. [records] holds the beacons this
 * install has registered, so every entry here is one it may itself still be responsible for.
 */
class LiveLocationRecovery(
    private val sessionRepository: SessionRepository,
    private val liveLocationRepository: LiveLocationRepository,
    private val records: LiveLocationRecords,
    private val sharing: LiveLocationSharing,
    private val sync: LiveLocationSync,
    private val nowMillis: () -> Long,
) : LiveLocationShutdown {
    fun start(scope: CoroutineScope): Job = scope.launch {
        quietly { endLeftovers() }
    }

    /**
     * Ends whatever the previous process left running, then drops every record it got far enough to
     * leave one for.
     */
    suspend fun endLeftovers() {
        val leftovers = records.all()
        if (leftovers.isEmpty()) return
        if (!sessionRepository.ensureSession()) {
            // Signed out: ending a room needs a session, so the records are dropped instead.
            records.clear()
            return
        }
        sync.keepSyncing(ACCOUNT_DATA_SYNC_TIMEOUT_MILLIS) {
            leftovers.forEach { endLeftover(it) }
            LiveLocationEnd.Stopped
        }
    }

    /**
     * Ends every beacon this class can name, then clears [records].
     *
     * Two sources: [records] survives a restart, [LiveLocationSharing.sharingRooms] describes where
     * one is still sharing in this process. Failures of single rooms are ignored.
     */
    override suspend fun endAll() {
        withTimeoutOrNull(END_ALL_TIMEOUT_MILLIS) {
            // If reading records fails, rooms shared in this process are still ended; distinct
            // stops each room once.
            val rooms = (quietly { records.all() }.orEmpty().map { it.roomId } + sharing.sharingRooms.value).distinct()
            rooms.forEach { room -> quietly { liveLocationRepository.stopLiveLocation(room) } }
        }
        // Runs even after the timeout, so records are cleared whether or not every stop got
        // through.
        quietly { records.clear() }
    }

    private suspend fun endLeftover(left: RecordedLiveLocation) {
        for (attempt in 0..LEFTOVER_RETRIES) {
            // A room shared again in this process owns its record now, so it is left alone.
            if (left.roomId in sharing.sharingRooms.value) return
            // The record may have been dropped meanwhile, for example by endAll.
            if (left !in records.all()) return
            // An expired beacon needs no stop; its record is just forgotten.
            if (left.endsAtMillis <= nowMillis()) break
            val ended = liveLocationRepository.stopLiveLocation(left.roomId)
            val error = ended.exceptionOrNull()
            val kind = (error as? LiveLocationFailure)?.kind
            // Success, or a beacon that is already over, leaves nothing running, so the record is
            // forgotten.
            if (error == null || kind in BEACON_IS_OVER) break
            // Returning here keeps the record, so the next start tries again. Attempts run 0..2,
            // so three in all, 5 s apart.
            if (kind !in RECOVERY_WORTH_A_RETRY || attempt == LEFTOVER_RETRIES) return
            delay(LEFTOVER_RETRY_DELAY_MILLIS)
        }
        records.forget(left)
    }

    /** Runs [block], turning any failure other than cancellation into `null`. */
    private suspend fun <T> quietly(block: suspend () -> T): T? =
        try {
            block()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Exception) {
            null
        }

    private companion object {
        const val ACCOUNT_DATA_SYNC_TIMEOUT_MILLIS = 60_000L
        const val END_ALL_TIMEOUT_MILLIS = 10_000L
        const val LEFTOVER_RETRIES = 2
        const val LEFTOVER_RETRY_DELAY_MILLIS = 5_000L
    }
}
