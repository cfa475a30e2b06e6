/*
 * Adapts a session's client to the repository, presence and sync contracts: each room, direct-chat
 * and sticker call fetches the restored client, wraps the work in a short-lived helper and runs it
 * inside ffi. Presence reads the client lazily, and sticker-depot lookups share one mutex.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.model.NewRoom
import de.quavilin.pikopop.core.matrix.model.UserMatch
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Rust-SDK-backed [MatrixRepository]. The active client lives in [session]; every SDK call is
 * dispatched through [ffi] so that failures come back as a [Result].
 */
class RustMatrixRepository(
    private val session: MatrixSession,
    private val mediaCache: MatrixMediaCache,
    private val localPresence: LocalPresenceSource,
    private val clock: () -> Instant,
    private val packSync: PackSync = PackSync { client, allocate ->
        StickerDepotSync.ensureDepot(RustImagePackSource(client), allocate)
    },
    private val selfVerificationFlowProvider: SelfVerificationFlowProvider,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    // Serialises access to the sticker pack source.
    private val packMutex = Mutex()
    @Volatile private var userPackProvisionedFor: String? = null
    // The provider lambda reads session.client on every call, so presence follows whichever client
    // the session currently holds.
    override val presence = MatrixPresence(
        clientProvider = { session.client },
        localPresence = localPresence,
        clock = clock,
    )

    override suspend fun createRoom(request: NewRoom): Result<String> = ffi {
        RustRoomFactory(restoredClient()).create(request)
    }

    // A new helper is built per call from restoredClient(), inside ffi, so a failure there also
    // comes back as a failed Result.
    override suspend fun searchUsers(term: String): Result<List<UserMatch>> = ffi {
        RustDirectChats(restoredClient()).search(term)
    }

    override suspend fun existingDirectChat(userId: String): Result<String?> = ffi {
        RustDirectChats(restoredClient()).existing(userId)
    }

    // The Result from ffi is then passed through asDirectChatResult.
    override suspend fun createDirectChat(userId: String): Result<String> = ffi {
        RustDirectChats(restoredClient()).create(userId)
    }.asDirectChatResult()

    override suspend fun stickerDepot(): Result<String> = ffi {
        // The lock is taken inside ffi, so concurrent callers suspend until the previous depot
        // lookup finishes.
        packMutex.withLock {
            packSource().depot()
        }
    }
}
