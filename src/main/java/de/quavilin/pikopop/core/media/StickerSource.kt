/*
 * A sticker's file path, width, height and animation, still by default.
 */
package de.quavilin.pikopop.core.media

data class StickerSource(
    val path: String,
    val width: Int,
    val height: Int,
    val animation: StickerAnimation = StickerAnimation.Still,
)
