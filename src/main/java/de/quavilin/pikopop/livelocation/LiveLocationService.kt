package de.quavilin.pikopop.livelocation

import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import dagger.hilt.android.AndroidEntryPoint
import de.quavilin.pikopop.core.matrix.LiveLocationRecords
import de.quavilin.pikopop.core.matrix.LiveLocationRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.outbox.SessionGate
import de.quavilin.pikopop.feature.timeline.OwnLiveLocation
import de.quavilin.pikopop.feature.timeline.PlatformLocationSource
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val LEASE_HEADROOM_MILLIS: Long = 1_000L * 60

/**
 * The foreground service that keeps beacons sending while the user is elsewhere.
 */
@AndroidEntryPoint
class LiveLocationService : Hilt_LiveLocationService() {

    @Inject lateinit var liveLocationRepository: LiveLocationRepository

    @Inject lateinit var locationSource: PlatformLocationSource

    @Inject lateinit var records: LiveLocationRecords

    @Inject lateinit var repository: SessionRepository

    @Inject lateinit var sharing: LiveLocationSharing

    @Inject lateinit var sync: LiveLocationSync

    /**
     * Main.immediate keeps every job on the main thread with the intents, so runs needs no lock.
     * SupervisorJob keeps one failed run from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Touched only on this service's main thread: intents and jobs are both delivered there. */
    private val runs: MutableMap<String, Running> = linkedMapOf()

    /** Set once the system has destroyed the service, so a late job cannot bring it back. */
    private var destroyed = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "de.quavilin.pikopop.action.LIVE_LOCATION_START" -> begin(LiveLocationIntents.shareOf(intent))
            "de.quavilin.pikopop.action.LIVE_LOCATION_STOP" -> end(LiveLocationIntents.roomOf(intent))
            // Anything else, a null intent included, only brings the service in line with its runs.
            else -> settle()
        }
        // Not sticky: if the system kills the process, the service is not restarted and the runs
        // are not rebuilt.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        destroyed = true
        // Every run is told to stop before the scope is cancelled.
        runs.values.forEach { it.run.stop() }
        // Cancelling runs each job's finally block, but settle returns early once destroyed is
        // set.
        scope.cancel()
        super.onDestroy()
    }

    private fun begin(starting: OwnLiveLocation?) {
        // Promoted first: a service started in the foreground has to call startForeground promptly.
        val announcing = runs.values.map { it.share } + listOfNotNull(starting)
        // Computed before the null and duplicate checks, so every start request reaches
        // startForeground.
        val promoted = promote(announcing)

        // A start with no readable share still updates the notification, or stops the service when
        // nothing runs.
        starting ?: run {
            settle()
            return
        }
        // A room that already has a run keeps it.
        if (starting.roomId in runs) {
            settle()
            return
        }

        val run = LiveLocationRun(
            starting,
            repository,
            liveLocationRepository,
            object : SessionGate {
                override suspend fun ensure(): Boolean = repository.ensureSession()
            },
            locationSource.updates(starting.precision),
            records,
            System::currentTimeMillis,
        )
        // Without the foreground notification the run is stopped before it starts.
        if (!promoted) run.stop()

        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val end = sync.keepSyncing(leaseMillis(starting)) { run.run() }
                if (end == LiveLocationEnd.LocationOff) {
                    LiveLocationNotification.locationOff(this@LiveLocationService, starting)
                }
            } catch (cancellation: CancellationException) {
                // Rethrown so a cancelled job ends as cancelled rather than being swallowed by the
                // catch below.
                throw cancellation
            } catch (thrown: Exception) {
                // A failed run ends only its own share; the cleanup below still runs.
            } finally {
                // Not cancellable, so the run's record is let go even when the job was cancelled.
                withContext(NonCancellable) {
                    run.abandon()
                }
                // Removed before settle, so settle sees an empty map and stops the service after
                // the last run.
                runs.remove(starting.roomId)
                sharing.ended(starting.roomId)
                settle()
            }
        }

        // A new share replaces any earlier notice that location was switched off.
        LiveLocationNotification.withdrawLocationOff(this)
        runs[starting.roomId] = Running(starting, run)
        sharing.started(starting.roomId)
        // Started only once the run is registered, so its cleanup finds it.
        job.start()
    }

    private fun end(roomId: String?) {
        // Stops the run for roomId, or every run when no room is named.
        (roomId?.let { listOfNotNull(runs[it]) } ?: runs.values.toList())
            .forEach { it.run.stop() }
        // With nothing running there is no job left to settle the service.
        if (runs.isEmpty()) settle()
    }

    /**
     * Puts the service in the foreground with a notification for [shares]; false when the platform
     * refuses.
     */
    private fun promote(shares: List<OwnLiveLocation>): Boolean {
        try {
            LiveLocationNotification.ensureChannel(this)
            ServiceCompat.startForeground(
                this,
                LIVE_LOCATION_NOTIFICATION_ID,
                LiveLocationNotification.build(this, shares),
                locationServiceType(),
            )
            return true
        } catch (requirements: RuntimeException) {
            return false
        }
    }

    /** Stops the service once nothing runs, otherwise brings its notification up to date. */
    private fun settle() {
        // Cleanup that runs after onDestroy must not promote or stop the service again.
        if (destroyed) return
        if (runs.isEmpty()) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        } else {
            promote(runs.values.map { it.share })
        }
    }

    /** How long the sync is kept for a share: until it ends, plus some headroom. */
    private fun leaseMillis(share: OwnLiveLocation): Long =
        (share.endsAtMillis - System.currentTimeMillis()).coerceAtLeast(0L) + LEASE_HEADROOM_MILLIS

    /**
     * Foreground service types exist from API 29 (Q); before that, 0 passes no type.
     */
    private fun locationServiceType(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
        } else {
            0
        }
}
