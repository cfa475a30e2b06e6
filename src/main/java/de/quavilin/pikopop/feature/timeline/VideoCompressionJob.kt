package de.quavilin.pikopop.feature.timeline

/**
 * One running video compression.
 *
 * [percent] is the progress from 0 to 100, or null when the progress is unknown.
 */
data class VideoCompressionJob(
    val id: String,
    val fileName: String,
    val percent: Int?,
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy, and it is
     * recomputed on every read.
     */
    val label: String get() = VideoCompressionTexts.label(fileName, percent)
}
