package de.quavilin.pikopop.feature.sticker

/**
 * Ein einzelner Sticker im Regal.
 */
data class ShelfSticker(
    val key: String,
    val packId: String,
    val shortcode: String,
    val mxcUri: String,
    val sourceJson: String,
    val mimeType: String?,
    val sizeBytes: Long?,
    val hidden: Boolean,
)
