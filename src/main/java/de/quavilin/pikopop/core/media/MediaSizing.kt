package de.quavilin.pikopop.core.media

import java.util.Locale

object MediaSizing {
    /** Ersatz-Seitenverhältnis, wenn Breite oder Höhe fehlen oder unbrauchbar sind. */
    const val FALLBACK_ASPECT_RATIO = 4f / 3f

    /** Die Spannweite, auf die ein Seitenverhältnis begrenzt wird. */
    const val MIN_ASPECT_RATIO = 1f / 3f
    const val MAX_ASPECT_RATIO = 3f

    /**
     * Seitenverhältnis zwischen Breite und Höhe, begrenzt auf die Spannweite, oder der Ersatzwert,
     * wenn einer der Werte fehlt oder nicht positiv ist.
     */
    fun aspectRatio(width: Int?, height: Int?): Float = when {
        // Zero or negative sizes fall back too, which also avoids dividing by zero. Example:
        // 1920×1080 gives 1.78; 100×1000 gives 0.1, clamped to 0.333.
        width != null && height != null && width > 0 && height > 0 ->
            (width.toFloat() / height).coerceIn(MIN_ASPECT_RATIO, MAX_ASPECT_RATIO)
        else -> FALLBACK_ASPECT_RATIO
    }

    private val displayableImageTypes = setOf(
        "image/jpeg",
        "image/jpg",
        "image/png",
        "image/webp",
        "image/gif",
        "image/bmp",
        "image/heic",
        "image/heif",
    )

    private val playableVideoTypes = setOf(
        "video/mp4",
        "video/mpeg",
        "video/3gpp",
        "video/3gpp2",
        "video/webm",
        "video/x-matroska",
        "video/quicktime",
    )

    /** Kann der Client dieses Bildformat zeichnen? Ohne MIME-Typ gilt es als darstellbar. */
    fun canDisplay(mimeType: String?): Boolean =
        mimeType == null || mimeType.lowercase(Locale.ROOT) in displayableImageTypes

    /** Kann der eingebaute Spieler dieses Videoformat abspielen? Ohne MIME-Typ gilt es als spielbar. */
    fun canPlay(mimeType: String?): Boolean =
        mimeType == null || mimeType.lowercase(Locale.ROOT) in playableVideoTypes

    /** Dateigröße nach gängiger Größenangabe, eine Stelle genau, z. B. "2.4 MB". */
    fun readableSize(bytes: Long?): String? = when {
        bytes == null || bytes < 0 -> null
        bytes < 1024 -> "$bytes B"
        // Units step by 1024, and each branch divides by the size of its own unit.
        bytes < 1024 * 1024 -> "${roundedToOneDecimal(bytes / 1024.0)} KB"
        bytes < 1024 * 1024 * 1024 -> "${roundedToOneDecimal(bytes / (1024.0 * 1024))} MB"
        else -> "${roundedToOneDecimal(bytes / (1024.0 * 1024 * 1024))} GB"
    }

    /**
     * Example: 2.46 → 24.6 → 25 → 2.5. Whole results drop the ".0", so 1024 bytes reads "1 KB" and
     * 1536 bytes "1.5 KB".
     */
    private fun roundedToOneDecimal(value: Double): String {
        val rounded = Math.round(value * 10) / 10.0
        return if (rounded % 1.0 == 0.0) rounded.toLong().toString() else rounded.toString()
    }
}
