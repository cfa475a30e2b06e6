package de.quavilin.pikopop.core.matrix.model

/**
 * One already-uploaded image to add to a pack: its [shortcode], the [mxcUri] of the uploaded
 * media and optional image metadata.
 */
data class PackImageDraft(
    val shortcode: String,
    val mxcUri: String,
    val width: Int?,
    val height: Int?,
    val mimeType: String?,
    val sizeBytes: Long?,
    val body: String? = null,
)
