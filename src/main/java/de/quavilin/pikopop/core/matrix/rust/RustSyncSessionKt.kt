/*
 * Maps each sync-service state reported by the SDK to the app's RawSyncState; RustSyncSession
 * applies it to every update its state observer receives.
 */
@file:JvmName("RustSyncSessionKt")

package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.sync.RawSyncState
import org.matrix.rustcomponents.sdk.SyncServiceState

fun SyncServiceState.toRawSyncState(): RawSyncState = when (this) {
    SyncServiceState.IDLE -> RawSyncState.Idle
    SyncServiceState.RUNNING -> RawSyncState.Running
    SyncServiceState.TERMINATED -> RawSyncState.Terminated
    SyncServiceState.OFFLINE -> RawSyncState.Offline
    // ERROR carries no detail from the SDK, so Failed always gets this same fixed German message.
    SyncServiceState.ERROR -> RawSyncState.Failed("Die Synchronisation ist fehlgeschlagen")
}
