package de.quavilin.pikopop.core.matrix.model

/**
 * Thumbnail für [OutgoingImage].
 */
data class OutgoingImageThumbnail(
    val filePath: String,
    val fileName: String,
    val mimeType: String,
    val width: Int,
    val height: Int,
    val sizeBytes: Long,
)
