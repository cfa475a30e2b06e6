package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import kotlin.math.roundToInt

/**
 * Decides whether an outgoing video is sent as is or transcoded, by its long edge and its bitrate.
 */
object VideoCompressionRules {
    // 25 % Spielraum über Video- und Audiobitrate.
    const val BITRATE_HEADROOM = 1.25

    const val AUDIO_BITRATE = 128_000

    fun plan(
        video: OutgoingVideo,
        quality: VideoQuality,
    ): VideoCompressionPlan = plan(video.width, video.height, video.sizeBytes, video.durationMillis, quality)

    fun plan(
        width: Int?,
        height: Int?,
        sizeBytes: Long?,
        durationMillis: Long?,
        quality: VideoQuality,
    ): VideoCompressionPlan {
        val frame = frameOf(width, height)
        val sourceBitrate = sourceBitrate(sizeBytes, durationMillis)

        // An unknown frame or bitrate never counts as within limits, so a video with missing
        // metadata is always transcoded.
        val withinLongSide = frame != null && frame.longEdge <= quality.longSide
        val withinBitrate = sourceBitrate?.let { it <= bitrateCeiling(quality) } == true

        // The video is kept only when both the long edge and the bitrate fit.
        if (withinLongSide && withinBitrate) return VideoCompressionPlan.Keep

        // The target is null when the frame fits or is unknown, so only the bitrate changes.
        return VideoCompressionPlan.Transcode(
            target = target(width, height, quality.longSide),
            videoBitrate = quality.videoBitrate,
        )
    }

    /** Obergrenze der Bitrate für diese Qualität, samt Audio und Spielraum. */
    fun bitrateCeiling(quality: VideoQuality): Long =
        ((quality.videoBitrate + AUDIO_BITRATE) * BITRATE_HEADROOM).toLong()

    /** Schätzt die Größe nach der Komprimierung in Bytes. Null, wenn keine Dauer bekannt ist. */
    fun compressedSizeEstimate(
        durationMillis: Long?,
        quality: VideoQuality,
    ): Long? {
        if (durationMillis == null || durationMillis <= 0) return null
        // Bits per second times milliseconds, divided by 8,000, gives bytes. Example: at a ceiling
        // of 2,660,000 bit/s, 10,000 ms gives 3,325,000 bytes.
        return bitrateCeiling(quality) * durationMillis / 8_000L
    }

    /** Wie viele Sekunden in eine Aufnahme passen, wenn der Server ein Limit setzt. */
    fun recordableSeconds(
        serverMaxBytes: Long?,
        quality: VideoQuality,
    ): Int? {
        if (serverMaxBytes == null || serverMaxBytes <= 0) return null
        return (serverMaxBytes * 8 / bitrateCeiling(quality)).toInt()
    }

    /** Null, wenn die Größe unbekannt oder das Video bereits klein genug ist. */
    fun target(
        width: Int?,
        height: Int?,
        longSide: Int,
    ): PixelSize? {
        val frame = frameOf(width, height) ?: return null
        if (frame.longEdge <= longSide) return null

        // One factor for both sides keeps the aspect ratio. Example: 1920×1080 at a long side of
        // 1280 becomes 1280×720.
        val scale = longSide.toDouble() / frame.longEdge
        return PixelSize(
            width = even(frame.width * scale),
            height = even(frame.height * scale),
        )
    }

    /** Bits pro Sekunde; null, wenn Größe oder Dauer unbekannt sind. */
    fun sourceBitrate(
        sizeBytes: Long?,
        durationMillis: Long?,
    ): Long? {
        if (sizeBytes == null || sizeBytes <= 0) return null
        if (durationMillis == null || durationMillis <= 0) return null
        // The factor 8,000 is 8 bits times 1,000 ms. Example: 1,000,000 bytes over 4,000 ms gives
        // 2,000,000 bit/s.
        return sizeBytes * 8_000 / durationMillis
    }

    private fun frameOf(
        width: Int?,
        height: Int?,
    ): PixelSize? =
        if (width != null && height != null && width > 0 && height > 0) {
            PixelSize(width, height)
        } else {
            null
        }

    /**
     * Rounds, then drops to an even number, never below 2. Example: 721.4 becomes 721, then 720.
     */
    private fun even(pixels: Double): Int = (pixels.roundToInt() / 2 * 2).coerceAtLeast(2)
}
