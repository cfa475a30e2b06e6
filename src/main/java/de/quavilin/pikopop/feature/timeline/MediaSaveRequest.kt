package de.quavilin.pikopop.feature.timeline

/**
 * What gets passed to the media-saving effect: the suggested file name and the medium.
 */
data class MediaSaveRequest(
    val fileName: String,
    val video: Boolean,
    val documentMimeType: String? = null,
)
