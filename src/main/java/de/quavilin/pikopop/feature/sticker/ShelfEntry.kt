package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.model.PackOrigin

/** One shelf row: a usable pack card plus its depot availability. */
data class ShelfEntry(
    val packId: String,
    /** The pack room's own name, or null when it has none. */
    val name: String?,
    /** Title shown for the pack. */
    val label: String,
    /** Small hint shown next to [label], or null when nothing needs calling out. */
    val nameNote: String?,
    val coverUrl: String?,
    val stickerCount: Int,
    /** Combined size of the pack's stickers, or null when it isn't known. */
    val sizeBytes: Long?,
    val mayBeAnimated: Boolean,
    val meta: String,
    val origin: PackOrigin,
    /** Source room of the pack, or null. */
    val roomId: String?,
    val inDepot: Boolean,
    /** Whether the pack can be archived back to the depot. */
    val canGoBackToDepot: Boolean,
    /** Number of stickers hidden from the pack. */
    val hiddenCount: Int,
    val canMoveUp: Boolean,
    val canMoveDown: Boolean,
    val stickers: List<ShelfSticker> = emptyList(),
    /** Whether stickers of this pack may be deleted. */
    val canDeleteStickers: Boolean = false,
)
