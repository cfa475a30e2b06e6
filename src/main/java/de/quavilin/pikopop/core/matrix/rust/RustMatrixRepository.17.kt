package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailure
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class RustMatrixRepository(
    private val sessionStore: SessionStore,
) : MatrixRepository,
    SyncManagerOwner,
    PresenceOwner {
    /**
     * A StateFlow always holds a value, so observers start collecting updates immediately from
     * SignedOut; only a distinct new state restarts them.
     */
    private val sessions = MutableStateFlow<SessionState>(SessionState.SignedOut)

    override suspend fun startLiveLocation(
        roomId: String,
        durationMillis: Long,
    ): Result<String> =
        ffi {
            liveLocationIn(roomId) { source ->
                source.start(durationMillis)
            }
        }.asLiveLocationResult()

    override suspend fun sendLiveLocation(
        roomId: String,
        point: GeoPoint,
    ): Result<Unit> =
        ffi {
            liveLocationIn(roomId) { source ->
                source.send(point)
            }
        }.asLiveLocationResult()

    override suspend fun stopLiveLocation(roomId: String): Result<Unit> =
        ffi {
            liveLocationIn(roomId) { source ->
                source.stop()
            }
        }.asLiveLocationResult()

    override fun observeLiveLocations(roomId: String): Flow<List<LiveLocationShare>> =
        // Restarts the room's live location updates whenever the session state changes.
        sessions.flatMapLatest { liveLocationUpdates(roomId) }

    private suspend fun <T> liveLocationIn(
        roomId: String,
        block: suspend (LiveLocationSource) -> T,
    ): T {
        // Checked first so a missing session is reported as NoSession before any client restore is
        // attempted.
        if (sessionStore.read() == null) {
            throw LiveLocationFailure(LiveLocationFailureKind.NoSession)
        }
        val client = restoredClient()
        val room = client.getRoom(roomId)
            ?: throw LiveLocationFailure(LiveLocationFailureKind.UnknownRoom)
        try {
            return block(LiveLocationSource(room))
        } finally {
            // Runs even when the block throws, so every room handle opened here is released; the
            // source passed to the block must not be used after it returns.
            room.destroy()
        }
    }

    private fun liveLocationUpdates(roomId: String): Flow<List<LiveLocationShare>> =
        flow {
            // Without a restorable client or a known room the flow completes empty.
            val room =
                runCatching { restoredClient().getRoom(roomId) }.getOrNull()
                    ?: return@flow
            try {
                emitAll(LiveLocationSource(room).updates())
            } finally {
                // Also runs when flatMapLatest cancels this flow on a session change, so the
                // previous room handle is released whenever collection restarts.
                room.destroy()
            }
        }.flowOn(Dispatchers.IO)
}
