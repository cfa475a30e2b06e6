package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.MessageContent

/**
 * The file name a received image, video or document is saved under: the sender's file name, else
 * the caption, else the time it was saved, with an extension that fits its type.
 */
object SavedMediaName {

    /** The name an image is saved under. */
    fun of(image: MessageContent.Image, nowMillis: Long): String =
        of(OutgoingMediaKind.Image, image.mimeType, image.fileName, image.caption, nowMillis)

    /** The name a video is saved under. */
    fun of(video: MessageContent.Video, nowMillis: Long): String =
        of(OutgoingMediaKind.Video, video.mimeType, video.fileName, video.caption, nowMillis)

    /**
     * The name a document is saved under: its cleaned file name, with the extension of its type
     * appended when that name carries none and the type has a known one. Without a usable name, the
     * time names it.
     */
    fun of(file: MessageContent.FileAttachment, nowMillis: Long): String {
        val mimeType = mimeTypeOf(file)
        val origin = OutgoingFileName.cleaned(file.fileName) ?: return "piko-pop-$nowMillis.${
            OutgoingMediaNaming.extensionFor(mimeType)
        }"

        return if (OutgoingFileName.extensionOf(origin) != null ||
            (OutgoingMediaNaming.extensionFor(mimeType) == UNKNOWN_EXTENSION)
        ) origin
        else "$origin.${OutgoingMediaNaming.extensionFor(mimeType)}"
    }

    /** The mime type a saved document is written with. */
    fun mimeTypeOf(file: MessageContent.FileAttachment): String =
        OutgoingMediaNaming.mimeTypeFor(file.mimeType, OutgoingMediaKind.Document)

    /** The mime type a saved image is written with. */
    fun mimeTypeOf(image: MessageContent.Image): String =
        OutgoingMediaNaming.mimeTypeFor(image.mimeType, OutgoingMediaKind.Image)

    /** The mime type a saved video is written with. */
    fun mimeTypeOf(video: MessageContent.Video): String =
        OutgoingMediaNaming.mimeTypeFor(video.mimeType, OutgoingMediaKind.Video)

    /**
     * The extension a saved file is written with: the known one for its type, else its declared
     * subtype when that is made of letters and digits only, else the one for
     * [OutgoingMediaKind.defaultMimeType] of [kind].
     */
    fun extensionFor(mimeType: String?, kind: OutgoingMediaKind = OutgoingMediaKind.Image): String {
        val tagged = OutgoingMediaNaming.extensionFor(mimeType)
        if (tagged != UNKNOWN_EXTENSION) return tagged

        // A subtype of letters and digits only serves as the extension.
        val subtype = mimeType
            ?.substringAfter('/', "")
            ?.substringBefore(';')
            ?.trim()
            ?.lowercase()
            .orEmpty()
            .takeIf { it.isNotEmpty() && it.all(Char::isLetterOrDigit) }

        return subtype ?: OutgoingMediaNaming.extensionFor(kind.defaultMimeType)
    }

    private fun of(
        kind: OutgoingMediaKind,
        mimeType: String?,
        fileName: String?,
        caption: String?,
        nowMillis: Long,
    ): String {
        // A name the sender actually chose beats a caption, which beats the time.
        val stem = stemOfFileName(fileName) ?: sanitised(caption) ?: "piko-pop-$nowMillis"

        return "$stem.${extensionFor(mimeType, kind)}"
    }

    /** A file name reduced to a safe stem, without folders and extension, or `null` when none is left. */
    private fun stemOfFileName(fileName: String?): String? =
        sanitised(
            fileName
                ?.substringAfterLast('/')
                ?.substringAfterLast('\\')
                ?.substringBeforeLast('.'),
        )

    private fun sanitised(raw: String?): String? =
        raw
            ?.map { if (it.isLetterOrDigit() || it == '-' || it == '_' || it == ' ') it else '-' }
            ?.joinToString("")
            ?.replace(Regex("-{2,}"), "-")
            ?.take(MAX_STEM_LENGTH)
            ?.trim(*charArrayOf(' ', '-'))
            ?.ifBlank { null }
}
