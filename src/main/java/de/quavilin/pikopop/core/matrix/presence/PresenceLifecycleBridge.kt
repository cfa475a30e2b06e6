package de.quavilin.pikopop.core.matrix.presence

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Übersetzt Lebenszeit in Vorsatz — und sonst nichts.
 *
 * [onStart] meldet dem Koordinator den Vordergrund, [onStop] den Hintergrund.
 */
class PresenceLifecycleBridge(private val coordinator: PresenceCoordinator) :
    DefaultLifecycleObserver {

    /**
     * Fires when the owner becomes visible; onStop below is its counterpart, so reports alternate
     * foreground and background.
     */
    override fun onStart(owner: LifecycleOwner) {
        coordinator.onForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        coordinator.onBackground()
    }
}
