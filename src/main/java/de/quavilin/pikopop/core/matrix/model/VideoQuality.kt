package de.quavilin.pikopop.core.matrix.model

/**
 * Output video resolution / bitrate presets; the default is [HD_720].
 */
enum class VideoQuality(
    val longSide: Int,
    val videoBitrate: Int,
) {
    HD_720(longSide = 1280, videoBitrate = 2_000_000),
    FULL_HD_1080(longSide = 1920, videoBitrate = 4_000_000),
    ;

    companion object {
        /**
         * named() falls back to this, so an unknown or null name yields HD_720.
         */
        val Default: VideoQuality = HD_720

        /** The entry with the given [name], or [Default] when none matches. */
        fun named(name: String?): VideoQuality =
            entries.firstOrNull { it.name == name } ?: Default
    }
}
