package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.VideoCompressionPlan
import de.quavilin.pikopop.core.media.VideoCompressionRules
import de.quavilin.pikopop.core.media.VoiceDurationLabel

/** A video sitting in the composer, waiting to be sent. */
data class StagedVideo(
    val original: OutgoingVideo,
    val caption: String = "",
    val veiled: Boolean = false,
) {
    /** The original's file path identifies the video. */
    val id: String get() = original.filePath

    val fileName: String get() = original.fileName

    /**
     * Null when the original has no poster.
     */
    val thumbnailPath: String? get() = original.poster?.filePath

    /** The video to send: trimmed caption (none when blank) and the veil flag. */
    fun toSend(): OutgoingVideo = original.copy(
        caption = caption.trim().ifBlank { null },
        veiled = veiled,
    )

    /** "0:42 · 14,2 MB → etwa 4,1 MB". */
    fun sizeLabel(quality: VideoQuality): String {
        val duration = VoiceDurationLabel.of(original.durationMillis)
        // When readableSize gives null, the label reads "Größe unbekannt" instead.
        val size = MediaSizing.readableSize(original.sizeBytes) ?: StagedVideoTexts.UNKNOWN_SIZE
        // With no estimate, the arrow part is left out and the label ends at the size.
        val estimate = estimateLabel(quality)?.let { " → ${StagedVideoTexts.ABOUT} $it" }.orEmpty()
        return "$duration · $size$estimate"
    }

    /**
     * The rough size after compression, or `null` when the compression plan keeps the video as it is.
     *
     * The estimate comes from the same [VideoCompressionRules] the compression uses.
     */
    private fun estimateLabel(quality: VideoQuality): String? {
        val plan = VideoCompressionRules.plan(original, quality)
        // A kept video is sent at its own size, so there is nothing to estimate.
        if (plan is VideoCompressionPlan.Keep) return null
        // The estimate uses only duration and quality; nothing here bounds it by the original's
        // size.
        val bytes = VideoCompressionRules.compressedSizeEstimate(original.durationMillis, quality)
        return MediaSizing.readableSize(bytes)
    }
}
