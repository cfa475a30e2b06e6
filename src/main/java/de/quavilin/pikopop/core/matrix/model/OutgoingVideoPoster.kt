package de.quavilin.pikopop.core.matrix.model

/** A poster frame to upload alongside a video send. */
data class OutgoingVideoPoster(
    val filePath: String,
    val fileName: String,
    /** e.g. "image/jpeg". */
    val mimeType: String,
    val width: Int,
    val height: Int,
    val sizeBytes: Long,
)
