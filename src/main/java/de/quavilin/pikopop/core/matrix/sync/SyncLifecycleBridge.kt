/*
 * Lifecycle observer holding no state: onStart calls syncManager.onForeground and onStop calls
 * onBackground, once added to a Lifecycle.
 */
package de.quavilin.pikopop.core.matrix.sync

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards app process foreground/background to the [SyncManager].
 */
class SyncLifecycleBridge(private val syncManager: SyncManager) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) = syncManager.onForeground()
    override fun onStop(owner: LifecycleOwner) = syncManager.onBackground()
}
