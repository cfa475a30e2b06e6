package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.ImagePackRead
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackMove
import de.quavilin.pikopop.core.matrix.model.PackPlacement
import de.quavilin.pikopop.core.matrix.model.PackWrite
import de.quavilin.pikopop.core.matrix.model.RoomPackRead

/**
 * Sticker packs and where they are placed.
 */
interface StickerPackRepository {
    /**
     * Where imported packs live server-side.
     */
    suspend fun stickerDepot(): Result<String>

    /** The image packs this account can use. */
    suspend fun imagePacks(): Result<ImagePackRead>

    /**
     * Create a pack.
     */
    suspend fun createPack(name: String, images: List<PackImageDraft>): Result<PackPlacement>

    /** Save changes to a pack. */
    suspend fun editPack(packId: String, edit: PackEdit): Result<PackWrite>

    /**
     * Upload a sticker image.
     */
    suspend fun uploadStickerImage(bytes: ByteArray, mimeType: String): Result<String>

    /**
     * Edit the user's personal pack.
     */
    suspend fun editUserPack(edit: PackEdit): Result<PackWrite> =
        editPack("im.ponies.user_emotes", edit)

    /** Retire a pack. */
    suspend fun retirePack(packId: String): Result<Unit>

    /** Move a pack to [toRoomId]. */
    suspend fun movePack(packId: String, toRoomId: String): Result<PackMove>

    /** The image packs placed in rooms. */
    suspend fun roomImagePacks(): Result<RoomPackRead>

    /** Enable or disable a pack. */
    suspend fun setRoomPackEnabled(packId: String, enabled: Boolean): Result<Unit>

    /** Whether a pack may be placed in [roomId]. */
    suspend fun packPlacementAllowed(roomId: String): Boolean
}
