package de.quavilin.pikopop.core.media

/**
 * What a staged file is called on disk is what it is called on the wire:
 * a neutral stem plus an extension derived from its mime type.
 */
object OutgoingMediaNaming {
    /** A photo's neutral name. */
    const val IMAGE_STEM = "bild"

    /** The name of a photo sent veiled. */
    const val VEILED_STEM = "unscharf"

    /** A recorded clip's neutral name. */
    const val VIDEO_STEM = "video"

    /** The name of the poster beside a video. */
    const val POSTER_NAME = "standbild.jpg"

    /** Known mime types and the extension each is saved under. */
    private val extensions = mapOf(
        "image/jpeg" to "jpg",
        "image/jpg" to "jpg",
        "image/png" to "png",
        "image/webp" to "webp",
        "image/gif" to "gif",
        "image/heic" to "heic",
        "image/heif" to "heif",
        "video/mp4" to "mp4",
        "video/mpeg" to "mpeg",
        "video/webm" to "webm",
        "video/3gpp" to "3gp",
        "video/x-matroska" to "mkv",
        "video/quicktime" to "mov",
        "application/pdf" to "pdf",
        "text/plain" to "txt",
    )

    /** The extension for a mime type, or "bin" when it is unknown or absent. */
    fun extensionFor(mimeType: String?): String = extensions[mimeType?.lowercase()] ?: "bin"

    /**
     * The declared mime type when it looks like a real type, otherwise the
     * default of the given kind.
     */
    fun mimeTypeFor(declared: String?, kind: OutgoingMediaKind): String =
        declared?.takeIf { it.isNotBlank() && '/' in it } ?: kind.defaultMimeType

    /** A file name made of the stem and the extension for the mime type. */
    fun fileNameFor(mimeType: String?, stem: String): String = "$stem.${extensionFor(mimeType)}"

    /** The staged name: the staging time, a dash, then the file name. */
    fun wireNameFor(mimeType: String?, stem: String, stagedAtMillis: Long): String =
        "$stagedAtMillis-${fileNameFor(mimeType, stem)}"

    /** The stem a staged name claims: the part after the last dash, without extension. */
    fun stemOf(fileName: String): String = fileName.substringBeforeLast('.').substringAfterLast('-')

    /**
     * Whether a name marks a veiled image: either the bare veiled stem or a
     * digits-only prefix, a dash and the veiled stem, in both cases with an
     * extension.
     */
    fun marksVeil(fileName: String?): Boolean {
        // A name without a dot never marks a veil: "unscharf" is false, "unscharf.jpg" is true.
        // The comparison is case-sensitive.
        val withoutExtension = fileName?.takeIf { '.' in it }?.substringBeforeLast('.') ?: return false
        if (withoutExtension == VEILED_STEM) return true
        // With no dash the prefix is empty and the name fails. "5-unscharf.jpg" gives prefix "5";
        // "-unscharf.jpg" gives an empty prefix.
        val prefix = withoutExtension.substringBeforeLast('-', missingDelimiterValue = "")
        // Only the last dash splits, so "1-2-unscharf.jpg" has prefix "1-2", which is not all
        // digits and fails.
        return withoutExtension.substringAfterLast('-') == VEILED_STEM &&
            prefix.isNotEmpty() && prefix.all(Char::isDigit)
    }
}
