/*
 * Describes a video to send; dimensions, size, duration and poster may be null, and poster has no
 * default, so callers must pass it.
 */
package de.quavilin.pikopop.core.matrix.model

data class OutgoingVideo(
    val filePath: String,
    val fileName: String,
    val mimeType: String,
    val width: Int?,
    val height: Int?,
    val sizeBytes: Long?,
    val durationMillis: Long?,
    val poster: OutgoingVideoPoster?,
    val caption: String? = null,
    val veiled: Boolean = false,
)
