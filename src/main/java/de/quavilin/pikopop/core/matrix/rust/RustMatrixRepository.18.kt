package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.PresenceReading
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceCoordinator
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.flow.Flow
import org.gallarel.rustcomponents.sdk.Client
import org.gallarel.rustcomponents.sdk.Room

/**
 * Presence observation and watching are delegated to the shared coordinator.
 */
internal class RustMatrixRepository(
    private val sessionStore: SessionStore,
    private val holder: MatrixClientHolder,
    private val clientApi: ClientApi,
    override val presence: PresenceCoordinator,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    override suspend fun publishPresence(userPresence: UserPresence): Result<Unit> =
        ffi {
            // The client is restored before setting presence, and any outcome is reported through
            // the Result from ffi.
            val client = restoredClient()
            client.setPresence(userPresence.toSdk(), true)
        }

    override fun observePresence(): Flow<Map<String, UserPresence>> = presence.presences

    override suspend fun watchPresenceOf(owner: String, userIds: Collection<String>) {
        // watch runs off the main thread.
        offMainThread { presence.watch(owner, userIds) }
    }

    /**
     * One read of the presence of [userId], authenticated with the stored session's access token.
     * Returns [PresenceReading.Unknown] when no session is stored.
     */
    private suspend fun readPresence(userId: String): PresenceReading {
        val session = sessionStore.read() ?: return PresenceReading.Unknown
        return MatrixPresenceApi(clientApi).status(
            homeserverUrl = session.homeserverUrl,
            accessToken = session.accessToken,
            userId = userId,
        )
    }

    private suspend fun room(roomId: String): Room {
        val client = restoredClient()
        // A room the client doesn't know is thrown as IllegalArgumentException with a user-facing
        // message, so callers never receive null.
        return client.getRoom(roomId)
            ?: throw IllegalArgumentException("Dieser Raum ist nicht verfügbar")
    }

    // Any failure while listing the spaces yields an empty list.
    private suspend fun currentSpaces(): List<SpaceSummary> {
        // Uses only a client that is already held and never restores one, so with no client yet
        // this returns an empty list rather than trying to restore.
        val client = holder.current() ?: return emptyList()
        return runCatching {
            client.spaceService().spaceFilters().map { filter ->
                SpaceSummary(
                    roomId = filter.spaceRoom.roomId,
                    name = filter.spaceRoom.displayName,
                    avatarUrl = filter.spaceRoom.avatarUrl,
                    parentSpaceIds = filter.descendants,
                    emptyList(),
                )
            }
        }.getOrElse { emptyList() }
    }

}
