/*
 * Either keep a video as it is, or transcode it at a bitrate, optionally resized.
 */
package de.quavilin.pikopop.core.media

sealed interface VideoCompressionPlan {
    data object Keep : VideoCompressionPlan

    data class Transcode(
        val target: PixelSize?,
        val videoBitrate: Int,
    ) : VideoCompressionPlan
}
