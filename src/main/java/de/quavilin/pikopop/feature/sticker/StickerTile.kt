package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.model.Sticker

/** One sticker tile, and whether it is a favorite. */
data class StickerTile(
    val sticker: Sticker,
    val isFavorite: Boolean,
)
