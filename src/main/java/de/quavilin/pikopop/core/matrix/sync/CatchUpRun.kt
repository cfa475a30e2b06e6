package de.quavilin.pikopop.core.matrix.sync

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs one bounded catch-up under a sync lease.
 *
 * The lease is held for [boundMillis] plus headroom; within it we return as soon as [caughtUp]
 * reports that the live tip has been reached.
 *
 * @param caughtUp a flow that emits `true` once the initial sync has completed.
 * @param boundMillis the wall-clock budget for one run.
 */
class CatchUpRun(
    private val syncManager: SyncManager,
    private val caughtUp: () -> Flow<Boolean>,
    private val boundMillis: Long = CatchUpSchedule.RUN_BOUND_MILLIS,
) {
    /** Runs a bounded catch-up and returns its [CatchUpResult]; no lease means no session. */
    suspend fun run(): CatchUpResult = try {
        // The lease outlives the wait by the headroom, e.g. 90 000 + 30 000 = 120 000 ms by
        // default; a null result from withLease means no session.
        syncManager.withLease(LEASE_REASON, boundMillis + CatchUpSchedule.LEASE_HEADROOM_MILLIS) {
            // If the flow ends without emitting true, first throws and the run reports Failed.
            val reached = withTimeoutOrNull(boundMillis) { caughtUp().first { it } }
            if (reached != null) CatchUpResult.CaughtUp else CatchUpResult.Incomplete
        } ?: CatchUpResult.NoSession
    } catch (cancellation: CancellationException) {
        // Rethrown so cancellation propagates instead of being reported as Failed.
        throw cancellation
    } catch (e: Exception) {
        CatchUpResult.Failed
    }

    private companion object {
        const val LEASE_REASON = "catch-up"
    }
}
