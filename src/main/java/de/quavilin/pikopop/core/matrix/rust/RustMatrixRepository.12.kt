package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackPlacement
import de.quavilin.pikopop.core.matrix.model.PackWrite
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class RustMatrixRepository :
    MatrixRepository,
    SyncManagerOwner,
    PresenceOwner {
    // Serializes pack writes so that creation and edits never overlap.
    private val packMutex = Mutex()

    /**
     * Any failure counts as not allowed, so callers get false rather than an error.
     */
    override suspend fun packPlacementAllowed(roomId: String): Boolean =
        ffi {
            packSource().placementAllowed(roomId)
        }.getOrDefault(false)

    override suspend fun createPack(
        name: String,
        images: List<PackImageDraft>,
    ): Result<PackPlacement> =
        ffi {
            // withLock releases the mutex even if the call throws; the mutex is not reentrant, so
            // nothing inside may take it again.
            packMutex.withLock {
                packSource().createPack(name, images)
            }
        }

    override suspend fun editPack(
        packId: String,
        edit: PackEdit,
    ): Result<PackWrite> =
        ffi {
            // Shares packMutex with createPack, so an edit waits for any creation in progress.
            packMutex.withLock {
                packSource().edit(packId, edit)
            }
        }
}
