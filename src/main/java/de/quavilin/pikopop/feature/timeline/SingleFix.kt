package de.quavilin.pikopop.feature.timeline

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import kotlinx.coroutines.CancellableContinuation

/**
 * Der Zuhörer für eine einzige Anfrage an den Standortdienst; das Ergebnis geht an die wartende [CancellableContinuation].
 */
internal class SingleFix(private val waiting: CancellableContinuation<FixOutcome>) : LocationListener {

    /**
     * A received position ends the wait with Located.
     */
    override fun onLocationChanged(location: Location) = waiting.answer(Located(location))

    /** Ein abgeschalteter Anbieter beendet das Warten mit [SwitchedOff]. */
    override fun onProviderDisabled(provider: String) = waiting.answer(SwitchedOff)

    /**
     * Enabling a provider brings no position, so the wait goes on.
     */
    override fun onProviderEnabled(provider: String) = Unit

    /**
     * Deprecated in the platform interface; status changes do not end the wait.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
}
