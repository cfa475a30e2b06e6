/*
 * Contract for rendering sticker artwork and looking up a sticker source by path.
 */
package de.quavilin.pikopop.core.media

interface StickerRenderer {
    suspend fun render(request: StickerArtworkRequest): Result<StickerArtworkResult>

    fun source(path: String): StickerSource?
}
