package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.SessionEndReason
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.gallarel.rustcomponents.sdk.Membership
import org.gallarel.rustcomponents.sdk.TaskHandle

public class RustMatrixRepository(
    private val paths: MatrixStorePaths,
    private val sessionStore: SessionStore,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {
    private var clientDelegateHandle: TaskHandle? = null
    private var notificationHandlerAttached: Boolean = false
    private var restoredUserId: String? = null

    private val holder = MatrixClientHolder()

    private val sessions = MutableStateFlow<SessionState>(SessionState.Loading)

    private val restoreMutex = Mutex()

    private val roomSnapshots: Flow<RoomListSnapshot>
    private val invitationSnapshots: Flow<List<Invitation>>

    /** Beendet die Sitzung lokal und meldet den Grund. */
    internal suspend fun endSession(reason: SessionEndReason) {
        wipeLocalState()
        // The state is set only after the wipe, so observers see Ended once local state is already
        // gone.
        sessions.value = SessionState.Ended(reason)
    }

    /**
     * Meldet das Gerät am Homeserver ab. Ein Fehlschlag beim Server hält das lokale Aufräumen
     * nicht auf.
     */
    override suspend fun logout() {
        // The client is read before wipeLocalState(), which releases the holder; with no session,
        // only the local wipe runs.
        val client = holder.current()
        ffi {
            client?.logout()
        }
        wipeLocalState()
        sessions.value = SessionState.SignedOut
    }

    /** Räumt alles weg, was die Sitzung ausmacht, eines nach dem anderen. */
    private suspend fun wipeLocalState() {
        clientDelegateHandle?.cancel()
        clientDelegateHandle = null
        notificationHandlerAttached = false
        // The reset of restoredUserId takes restoreMutex, so it never interleaves with other code
        // that holds the same lock.
        restoreMutex.withLock {
            restoredUserId = null
        }
        syncManager.onSessionGone()
        sessionStore.clear()
        holder.release()
        // Runs after holder.release(), so the client is let go before its store paths are wiped.
        paths.wipe()
    }

    override fun observeSyncState(): Flow<SyncState> = syncManager.state

    override fun observeRooms(): Flow<RoomListSnapshot> = roomSnapshots

    override fun observeInvitations(): Flow<List<Invitation>> = invitationSnapshots

    /** Die Gruppen der jeweils laufenden Synchronisation. */
    override fun observeSpaces(): Flow<List<SpaceSummary>> =
        syncManager.currentSession.map { session ->
            session?.let { toSpaceSummaries(it) }.orEmpty()
        }

    /** Nimmt eine Einladung an. */
    override suspend fun acceptInvitation(roomId: String): Result<Unit> = ffi {
        // With no session, the call ends with an IllegalArgumentException inside ffi instead of
        // reaching the client.
        val client = holder.current() ?: throw IllegalArgumentException("keine Sitzung")
        client.joinRoomById(roomId)
    }

    /** Lehnt eine Einladung ab, indem der eingeladene Raum verlassen wird. */
    override suspend fun declineInvitation(roomId: String): Result<Unit> = ffi {
        val client = holder.current() ?: throw IllegalArgumentException("keine Sitzung")
        val room = client.getRoom(roomId) ?: throw IllegalArgumentException("Raum $roomId ist unbekannt")
        // Only an invited room is left, so declining can never leave a room the user has already
        // joined.
        check(room.membership() == Membership.INVITED) { "Raum $roomId ist keine Einladung" }
        room.leave()
    }
}
