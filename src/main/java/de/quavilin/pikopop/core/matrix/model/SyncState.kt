/*
 * Sealed set of sync states: four fixed objects, plus an error carrying a reason and a terminal
 * flag.
 */
package de.quavilin.pikopop.core.matrix.model

sealed interface SyncState {
    data object Idle : SyncState
    data object Syncing : SyncState
    data object Reconnecting : SyncState
    data object Offline : SyncState
    data class Error(val reason: String, val terminal: Boolean) : SyncState
}
