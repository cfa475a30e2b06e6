package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MediaRef

/** Pure presentation facts for one video. */
data class VideoItemState(
    /** Absent when the video has no thumbnail. */
    val poster: MediaRef?,
    /** Width to height of the video. */
    val aspectRatio: Float,
    /** Duration and size: what the message takes and how long it runs. */
    val label: String,
    /** Describes the message in words. */
    val description: String,
    val playable: Boolean,
)
