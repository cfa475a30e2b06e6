package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.VideoQuality

/**
 * Pure decisions about an outgoing video: no I/O, and every fact may be null or unknown.
 */
object OutgoingVideoRules {

    /** The MIME type under which the file is shown, falling back to the video default. */
    fun declaredMimeType(declared: String?): String =
        declared?.takeIf { it.lowercase().startsWith(VIDEO_MIME_PREFIX) } ?: OutgoingMediaKind.Video.defaultMimeType

    /** The MIME type an `ftyp` brand stands for, falling back to the video default. */
    fun mimeTypeForBrand(majorBrand: String?): String =
        when {
            // A missing brand gives the default rather than a guess.
            majorBrand == null -> OutgoingMediaKind.Video.defaultMimeType
            // Brands are four characters and may be padded with spaces, so they are matched by
            // prefix, not equality.
            majorBrand.startsWith(QUICKTIME_BRAND_PREFIX) -> "video/quicktime"
            // Every brand starting with "3g" maps to the same type.
            majorBrand.startsWith(THIRD_GENERATION_BRAND_PREFIX) -> "video/3gpp"
            else -> OutgoingMediaKind.Video.defaultMimeType
        }

    /** The width and height as played - a quarter turn swaps them. */
    fun upright(
        width: Int?,
        height: Int?,
        rotationDegrees: Int?,
    ): PixelSize? =
        if (width == null || height == null || width <= 0 || height <= 0) {
            // Unknown or non-positive sides give no size instead of a zero-sized one.
            null
        } else if ((rotationDegrees ?: 0) % HALF_TURN != 0) {
            // A null rotation counts as 0. 90, 270 and -90 all swap, so 1920x1080 at 90 becomes
            // 1080x1920, while 180 keeps 1920x1080.
            PixelSize(width = height, height = width)
        } else {
            PixelSize(width = width, height = height)
        }

    /** What sending [video] at [quality] runs into when [serverMaxBytes] is the limit. */
    fun uploadRefusal(
        video: OutgoingVideo,
        quality: VideoQuality,
        serverMaxBytes: Long?,
    ): String? =
        uploadRefusal(
            width = video.width,
            height = video.height,
            sizeBytes = video.sizeBytes,
            durationMillis = video.durationMillis,
            quality = quality,
            serverMaxBytes = serverMaxBytes,
        )

    /**
     * The refusal sending a video under the given facts runs into: the raw
     * size is judged when the video is kept as it is, the estimated
     * compressed size when it is transcoded.
     */
    fun uploadRefusal(
        width: Int?,
        height: Int?,
        sizeBytes: Long?,
        durationMillis: Long?,
        quality: VideoQuality,
        serverMaxBytes: Long?,
    ): String? =
        when (VideoCompressionRules.plan(width, height, sizeBytes, durationMillis, quality = quality)) {
            // Kept videos go up at their raw size. Transcoded ones are judged by the estimate,
            // since the real size is not known yet.
            VideoCompressionPlan.Keep -> refusal(sizeBytes, serverMaxBytes)
            is VideoCompressionPlan.Transcode ->
                compressedRefusal(
                    VideoCompressionRules.compressedSizeEstimate(durationMillis, quality),
                    serverMaxBytes,
                )
        }

    /**
     * Null means nothing stands in the way. An unknown size or limit never refuses.
     */
    fun refusal(
        sizeBytes: Long?,
        serverMaxBytes: Long?,
    ): String? =
        when {
            sizeBytes == null || sizeBytes <= 0 -> null
            // A missing or non-positive server limit is treated as no limit.
            serverMaxBytes == null || serverMaxBytes <= 0 -> null
            // A size exactly at the limit still passes.
            sizeBytes <= serverMaxBytes -> null
            else -> "Das Video ist ${MediaSizing.readableSize(sizeBytes)} groß, " +
                "der Server nimmt höchstens ${MediaSizing.readableSize(serverMaxBytes)}"
        }

    /**
     * Same rules as refusal, but worded for an estimated compressed size.
     */
    private fun compressedRefusal(
        estimateBytes: Long?,
        serverMaxBytes: Long?,
    ): String? =
        when {
            estimateBytes == null || estimateBytes <= 0 -> null
            serverMaxBytes == null || serverMaxBytes <= 0 -> null
            estimateBytes <= serverMaxBytes -> null
            else -> "Auch komprimiert bliebe das Video etwa ${MediaSizing.readableSize(estimateBytes)} groß, " +
                "der Server nimmt höchstens ${MediaSizing.readableSize(serverMaxBytes)}"
        }
}

/**
 * Matched against the start of the major brand.
 */
private const val QUICKTIME_BRAND_PREFIX = "qt"

private const val THIRD_GENERATION_BRAND_PREFIX = "3g"

private const val VIDEO_MIME_PREFIX = "video/"

/** Rotations that are not a multiple of this swap width and height. */
private const val HALF_TURN = 180
