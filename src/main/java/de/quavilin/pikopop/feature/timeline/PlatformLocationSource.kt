/*
 * Gets location fixes from the platform LocationManager, either one at a time or as a stream. Both
 * paths use the LocationManager and let LocationProviders pick an enabled provider for the
 * requested precision. They check for fine or coarse permission and report each problem as
 * LocationUnavailable with Off, NotPermitted or NoFix. The one-shot path suspends on a
 * continuation until a callback answers it or the time limit ends.
 */
package de.quavilin.pikopop.feature.timeline

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.Result
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The Android [LocationSource], backed by the platform [LocationManager] and the provider
 * [LocationProviders] picks for the requested precision.
 */
class PlatformLocationSource @Inject constructor(
    @ApplicationContext private val context: Context,
) : LocationSource {

    override suspend fun current(precision: LocationPrecision): Result<LocationFix> =
        withContext(Dispatchers.Default) {
            // The work runs on Dispatchers.Default, while the platform callbacks are delivered on
            // the main thread.
            locate(precision)
        }

    /**
     * Any LocationUnavailable thrown before awaitClose ends the flow with that exception. Fixes
     * are offered with trySend, so a fix is dropped if the buffer is full, and the main-looper
     * callback never blocks.
     */
    override fun updates(precision: LocationPrecision): Flow<LocationFix> = callbackFlow {
        val manager = context.getSystemService(LocationManager::class.java)
            ?: throw LocationUnavailable(LocationFailure.Off)
        val provider = LocationProviders.pick(manager.getProviders(true), precision)
            ?: throw LocationUnavailable(LocationFailure.Off)
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        if (!granted) throw LocationUnavailable(LocationFailure.NotPermitted)
        // The first lambda wraps each location with the requested precision. The second lambda
        // closes the flow with an Off failure.
        val listener = MovingFixes(
            provider,
            { trySend(LocationFix(it.toPoint(), precision)) },
            { close(LocationUnavailable(LocationFailure.Off)) },
        )
        try {
            manager.requestLocationUpdates(
                provider,
                LiveLocationUpdates.MIN_INTERVAL_MILLIS,
                LiveLocationUpdates.MIN_DISTANCE_METERS,
                listener,
                Looper.getMainLooper(),
            )
        } catch (_: SecurityException) {
            // A SecurityException can still occur after the check passes if the grant changes in
            // between, and it is reported the same way as a missing grant.
            throw LocationUnavailable(LocationFailure.NotPermitted)
        }
        // The producer stays suspended until the collector cancels or the flow closes. The
        // listener is then unregistered, so updates stop with the flow.
        awaitClose { manager.removeUpdates(listener) }
    }

    override fun switchedOff(precision: LocationPrecision): Boolean {
        // A missing LocationManager counts as switched off, which matches the Off failure reported
        // by current and updates.
        val manager = context.getSystemService(LocationManager::class.java) ?: return true
        return LocationProviders.pick(manager.getProviders(true), precision) == null
    }

    private suspend fun locate(precision: LocationPrecision): Result<LocationFix> {
        val manager = context.getSystemService(LocationManager::class.java)
            ?: return Result.failure(LocationUnavailable(LocationFailure.Off))
        val provider = LocationProviders.pick(manager.getProviders(true), precision)
            ?: return Result.failure(LocationUnavailable(LocationFailure.Off))
        // After 30 000 ms the block returns null, and its cancellation runs the handlers
        // registered in request. Those handlers cancel the signal or remove the listener.
        val outcome = withTimeoutOrNull(FIX_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine<FixOutcome> { waiting ->
                try {
                    request(manager, provider, waiting)
                } catch (_: SecurityException) {
                    // answer resumes only while the continuation is active, so any later callback
                    // is ignored.
                    waiting.answer(NotPermitted)
                }
            }
        }
        return when (outcome) {
            is Located -> Result.success(
                LocationFix(outcome.location.toPoint(), precision),
            )
            NotPermitted -> Result.failure(
                LocationUnavailable(LocationFailure.NotPermitted),
            )
            SwitchedOff -> Result.failure(
                LocationUnavailable(LocationFailure.Off),
            )
            // A timeout (null) is reported the same way as the platform delivering no location.
            NoFix, null -> Result.failure(
                LocationUnavailable(LocationFailure.NoFix),
            )
        }
    }

    private fun request(
        manager: LocationManager,
        provider: String,
        waiting: CancellableContinuation<FixOutcome>,
    ) {
        // Without a grant the platform is not asked at all.
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            waiting.answer(NotPermitted)
            return
        }
        // getCurrentLocation with a CancellationSignal is used from API 30 onward. Older versions
        // fall back to a one-off update request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val signal = CancellationSignal()
            // Cancelling the coroutine, for example by timeout, also cancels the pending platform
            // request.
            waiting.invokeOnCancellation { signal.cancel() }
            manager.getCurrentLocation(
                provider,
                signal,
                ContextCompat.getMainExecutor(context),
            ) { location ->
                waiting.answer(
                    location?.let(::Located) ?: NoFix,
                )
            }
        } else {
            // SingleFix is given the continuation, and the cancellation handler unregisters it if
            // no fix arrives in time.
            val listener = SingleFix(waiting)
            waiting.invokeOnCancellation { manager.removeUpdates(listener) }
            manager.requestSingleUpdate(
                provider,
                listener,
                Looper.getMainLooper(),
            )
        }
    }
}

/**
 * The one-shot wait limit is 30 seconds.
 */
private const val FIX_TIMEOUT_MILLIS = 30_000L
