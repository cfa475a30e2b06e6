package de.quavilin.pikopop.core.media

/**
 * Format einer Sprachnachricht: `mimeType` für den Server, `fileExtension` für die Datei.
 */
enum class VoiceFormat(
    val mimeType: String,
    val fileExtension: String,
) {
    OggOpus("audio/ogg", "ogg"),
    Mpeg4Aac("audio/mp4", "m4a"),
    ;

    companion object {
        /** Ab diesem SDK wird Ogg Opus verwendet, davor M4A. */
        const val FIRST_OGG_OPUS_SDK: Int = 29

        /**
         * SDK 29 and later get OggOpus. SDK 28 and earlier get Mpeg4Aac.
         */
        fun forSdk(sdkInt: Int): VoiceFormat =
            if (sdkInt >= FIRST_OGG_OPUS_SDK) OggOpus else Mpeg4Aac
    }
}
