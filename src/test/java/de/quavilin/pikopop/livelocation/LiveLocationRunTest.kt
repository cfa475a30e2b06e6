/*
 * Runs one LiveLocationRun to its end under the virtual test clock. No position ever arrives, so
 * only the share's duration can end the run. The session and live-location repositories delegate
 * to unused() apart from the members overridden here, and records is an in-memory set, so the test
 * can see the record gone at the end.
 */
package de.quavilin.pikopop.livelocation

import de.quavilin.pikopop.core.matrix.LiveLocationRecords
import de.quavilin.pikopop.core.matrix.LiveLocationRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.RecordedLiveLocation
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.outbox.SessionGate
import de.quavilin.pikopop.feature.timeline.LocationPrecision
import de.quavilin.pikopop.feature.timeline.OwnLiveLocation
import de.quavilin.pikopop.unused
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Under Robolectric, because runTest looks up Dispatchers.Main, which is Android's here. */
@RunWith(RobolectricTestRunner::class)
class LiveLocationRunTest {
    @Test
    fun theRunEndsOnExpiryAndStopsTheBeaconThenForgetsItsRecord() = runTest {
        val stopped = mutableListOf<String>()
        val recorded = mutableSetOf<RecordedLiveLocation>()
        // Starts at 0 and lasts 60,000 ms, so expiry falls at virtual time 60,000.
        val share = OwnLiveLocation("!r:x", "Raum", "\$beacon", LocationPrecision.Precise, startedAtMillis = 0, durationMillis = 60_000)
        val run = LiveLocationRun(
            share = share,
            sessionRepository = object : SessionRepository by unused() {
                override val sessionState = MutableStateFlow<SessionState>(SessionState.SignedIn("@me:x", "DEV", "https://x"))
            },
            liveLocationRepository = object : LiveLocationRepository by unused() {
                override suspend fun stopLiveLocation(roomId: String) = Result.success(Unit).also { stopped += roomId }

                override suspend fun sendLiveLocation(roomId: String, point: GeoPoint) = Result.success(Unit)
            },
            session = object : SessionGate {
                override suspend fun ensure() = true
            },
            positions = flow { awaitCancellation() },
            records = object : LiveLocationRecords {
                override suspend fun record(share: RecordedLiveLocation) { recorded += share }

                override suspend fun all() = recorded.toList()

                override suspend fun forget(share: RecordedLiveLocation) { recorded -= share }

                override suspend fun clear() = recorded.clear()
            },
            nowMillis = { testScheduler.currentTime },
        )

        assertEquals(LiveLocationEnd.Expired, run.run())
        // The run advanced exactly to expiry.
        assertEquals(60_000L, testScheduler.currentTime)
        assertEquals(listOf("!r:x"), stopped)
        // Whatever the run recorded has been forgotten by the time it returns.
        assertEquals(emptySet<RecordedLiveLocation>(), recorded)
    }
}
