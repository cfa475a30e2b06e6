package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.model.PackMove
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RustMatrixRepository : MatrixRepository, SyncManagerOwner, PresenceOwner {

    // Serialises pack edits so concurrent moves, retires and toggles don't interleave.
    private val packMutex = Mutex()

    /**
     * Holding the lock inside ffi means a failure still releases it before becoming a failed
     * Result.
     */
    override suspend fun movePack(packId: String, toRoomId: String): Result<PackMove> = ffi {
        packMutex.withLock { packSource().move(packId, toRoomId) }
    }

    override suspend fun retirePack(packId: String): Result<Unit> = ffi {
        packMutex.withLock { packSource().retire(packId) }
    }

    override suspend fun setRoomPackEnabled(packId: String, enabled: Boolean): Result<Unit> = ffi {
        packMutex.withLock { packSource().setRoomPackEnabled(packId, enabled) }
    }

    /**
     * Deliberately outside packMutex, so an upload can run alongside a pack edit without blocking
     * it.
     */
    override suspend fun uploadStickerImage(bytes: ByteArray, mimeType: String): Result<String> = ffi {
        packSource().upload(bytes, mimeType)
    }

    /**
     * Any failure becomes null, so callers cannot tell an unknown limit from a failed lookup.
     */
    override suspend fun maxUploadSize(): Long? = ffi { packSource().maxUploadSize() }.getOrNull()
}
