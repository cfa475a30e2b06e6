/*
 * In-memory StickerPackRepository for presenter tests. Reads return the current packs list, and
 * createPack appends a pack built from its drafts so later reads and saves see it. editPack only
 * logs the edit and changes no pack. Tests assert on the public created and edits lists, and set
 * failEdits to make editPack fail for retry cases. The other members answer with fixed successes
 * or empty reads.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.model.ImagePackRead
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackMove
import de.quavilin.pikopop.core.matrix.model.PackPlacement
import de.quavilin.pikopop.core.matrix.model.PackWrite
import de.quavilin.pikopop.core.matrix.model.RoomPackRead
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.StickerPack

/** The sticker packs of one account, held in memory; records what was created and edited. */
class FakeStickerPacks(var packs: List<StickerPack>) : StickerPackRepository {
    /**
     * Each createPack call in order, as pack name and drafts; its size also numbers the ids of new
     * packs.
     */
    val created = mutableListOf<Pair<String, List<PackImageDraft>>>()
    val edits = mutableListOf<Pair<String, PackEdit>>()
    /**
     * While true, editPack still logs the edit but returns a failure.
     */
    var failEdits = false

    override suspend fun stickerDepot() = Result.success("!depot:test")
    override suspend fun imagePacks() = Result.success(ImagePackRead(packs, emptyList()))
    override suspend fun createPack(name: String, images: List<PackImageDraft>): Result<PackPlacement> {
        created += name to images
        // Ids count up with the created list: the first new pack ends in pack-1, the second in
        // pack-2.
        val id = "!depot:test|pack-${created.size}"
        packs = packs + StickerPack(id, name, images.map { sticker(id, it.shortcode) })
        return Result.success(PackPlacement(id, PackWrite("{}", images.map { it.shortcode })))
    }
    override suspend fun editPack(packId: String, edit: PackEdit): Result<PackWrite> {
        edits += packId to edit
        return if (failEdits) Result.failure(IllegalStateException("offline")) else Result.success(PackWrite("{}"))
    }
    /**
     * The returned address carries the byte count, so tests can match an uploaded image to a
     * draft's size.
     */
    override suspend fun uploadStickerImage(bytes: ByteArray, mimeType: String) = Result.success("mxc://test/${bytes.size}")
    override suspend fun retirePack(packId: String) = Result.success(Unit)
    override suspend fun movePack(packId: String, toRoomId: String) = Result.success<PackMove>(PackMove.Moved(packId))
    override suspend fun roomImagePacks() = Result.success(RoomPackRead(emptyList(), emptyList()))
    override suspend fun setRoomPackEnabled(packId: String, enabled: Boolean) = Result.success(Unit)
    /**
     * No room allows pack placement here.
     */
    override suspend fun packPlacementAllowed(roomId: String) = false
}

/**
 * Passes the shortcode for both text fields and builds the media address from it, so the same pack
 * and shortcode always give an equal sticker.
 */
fun sticker(packId: String, shortcode: String) =
    Sticker(packId, shortcode, shortcode, MediaRef("mxc://test/$shortcode", """{"url":"mxc://test/$shortcode"}"""))
