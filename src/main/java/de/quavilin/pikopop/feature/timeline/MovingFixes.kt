/*
 * Adapts Android's location listener to two plain callbacks: each fix goes straight to onMoved,
 * and onSwitchedOff runs only when the provider named at construction is disabled.
 */
package de.quavilin.pikopop.feature.timeline

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

/**
 * Forwards location updates to [onMoved] and calls [onSwitchedOff] when [provider] is disabled.
 */
internal class MovingFixes(
    private val provider: String,
    private val onMoved: (Location) -> Unit,
    private val onSwitchedOff: () -> Unit,
) : LocationListener {
    override fun onLocationChanged(location: Location) = onMoved(location)

    override fun onProviderDisabled(provider: String) {
        // Disabling any other provider is ignored, so only the watched provider switching off ends
        // tracking.
        if (provider == this.provider) onSwitchedOff()
    }

    override fun onProviderEnabled(provider: String) = Unit

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
}
