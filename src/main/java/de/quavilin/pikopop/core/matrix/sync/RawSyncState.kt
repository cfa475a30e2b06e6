/*
 * Closed set of raw sync states; only Failed carries data, its reason string.
 */
package de.quavilin.pikopop.core.matrix.sync

sealed interface RawSyncState {
    data object Idle : RawSyncState
    data object Running : RawSyncState
    data object Offline : RawSyncState
    data class Failed(val reason: String) : RawSyncState
    data object Terminated : RawSyncState
}
