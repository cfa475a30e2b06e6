package de.quavilin.pikopop.core.matrix.model

/**
 * sizeBytes may be null; caption is the only field with a default, which is no text.
 */
data class OutgoingFile(
    val filePath: String,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long?,
    /** Optional text sent with the file. */
    val caption: String? = null,
)
