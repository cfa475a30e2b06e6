package de.quavilin.pikopop.core.media

/** Description of one substitution's intent. */
data class StickerArtworkRequest(
    val source: StickerSource,
    val crop: CropRect,
    val removeBackground: Boolean,
    val keyline: Boolean,
)
