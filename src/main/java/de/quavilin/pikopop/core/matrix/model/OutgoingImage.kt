package de.quavilin.pikopop.core.matrix.model

/**
 * Ausgehendes Bild samt optionalem Thumbnail.
 */
data class OutgoingImage(
    val filePath: String,
    val fileName: String,
    val mimeType: String,
    val width: Int?,
    val height: Int?,
    val sizeBytes: Long?,
    val caption: String? = null,
    val blurhash: String? = null,
    val veiled: Boolean = false,
    val thumbnail: OutgoingImageThumbnail? = null,
)
