package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.sync.RawSyncState
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import org.matrix.rustcomponents.sdk.RoomListService
import org.matrix.rustcomponents.sdk.SyncService
import org.matrix.rustcomponents.sdk.SyncServiceState
import org.matrix.rustcomponents.sdk.SyncServiceStateObserver

/**
 * [SyncSession] backed by an `org.matrix.rustcomponents.sdk.SyncService`.
 *
 * State updates that fail to be delivered are swallowed so the observer never throws back
 * into the SDK.
 */
class RustSyncSession(private val syncService: SyncService) : SyncSession {

    override fun observeState(): Flow<RawSyncState> = callbackFlow {
        // flowOn(Dispatchers.IO) runs this registration on the IO dispatcher, away from the
        // collector's thread.
        val handle = syncService.state(
            object : SyncServiceStateObserver {
                override fun onUpdate(state: SyncServiceState) {
                    // The SDK calls this outside any coroutine, so a non-suspending trySend is
                    // used. A full or closed channel drops the update instead of blocking or
                    // throwing back into the SDK.
                    runCatching { trySend(state.toRawSyncState()) }
                }
            },
        )
        // Cancelling the handle when collection ends unregisters the observer, so the SDK stops
        // pushing into a closed channel.
        awaitClose { handle.cancel() }
    }.flowOn(Dispatchers.IO)

    override suspend fun start() {
        offMainThread { syncService.start() }
    }

    override suspend fun stop() {
        offMainThread { syncService.stop() }
    }

    override suspend fun close() {
        offMainThread { syncService.destroy() }
    }

    /** The live room-list entry point for this session. */
    internal fun roomListService(): RoomListService = syncService.roomListService()

    /** The underlying SDK service. */
    internal val service: SyncService
        get() = syncService
}
