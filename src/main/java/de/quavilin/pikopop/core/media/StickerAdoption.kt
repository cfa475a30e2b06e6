package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackWrite

object StickerAdoption {

    /**
     * The shortcode a received sticker is filed under: the name the sender chose, cleaned up as a
     * shortcode, or [FALLBACK_SHORTCODE] when nothing is left of it.
     */
    fun shortcodeOf(sticker: MessageContent.Sticker): String =
        StickerShortcode.sanitized(sticker.body).ifEmpty { FALLBACK_SHORTCODE }

    /**
     * The mime type a received sticker is stored under: by what it is, then by what the envelope
     * calls it.
     */
    fun mimeTypeOf(sticker: MessageContent.Sticker, bytes: ByteArray): String =
        ImageHeader.read(bytes)?.mimeType
            ?: OutgoingMediaNaming.mimeTypeFor(sticker.mimeType, OutgoingMediaKind.Image)

    /**
     * Why the sticker must not be adopted, or `null` when it may be: only a server limit that is
     * known and exceeded by [bytes] refuses it.
     */
    fun refusal(bytes: Long, serverMaxBytes: Long?): String? {
        if (serverMaxBytes == null) return null
        if (!StickerLimits.knowsServerLimit(serverMaxBytes)) return null
        if (bytes <= serverMaxBytes) return null

        return StickerLimits.message(
            LimitBreach.OverServerLimit(bytes = bytes, serverMax = serverMaxBytes),
        )
    }

    /**
     * The row a received sticker becomes: its shortcode, its size read from its own bytes where
     * possible, else from the event, the real mime type of its bytes, and its trimmed body as label,
     * or the shortcode when the body is blank.
     */
    fun draftOf(sticker: MessageContent.Sticker, bytes: ByteArray, mxcUri: String): PackImageDraft {
        val header = ImageHeader.read(bytes)
        val shortcode = shortcodeOf(sticker)

        return PackImageDraft(
            shortcode = shortcode,
            mxcUri = mxcUri,
            width = header?.width ?: sticker.width,
            height = header?.height ?: sticker.height,
            mimeType = mimeTypeOf(sticker, bytes),
            sizeBytes = bytes.size.toLong(),
            body = sticker.body.trim().ifBlank { shortcode },
        )
    }

    /**
     * The German line telling the person what became of the sticker, or `null` when the write
     * neither skipped, renamed nor added it.
     */
    fun outcome(write: PackWrite, wanted: String): String? {
        if (wanted in write.skipped) return alreadyThere(wanted)

        // Only the first rename is reported.
        val rename = write.renamed.firstOrNull()
        if (rename != null) return renamed(rename.first, rename.second)

        return write.added.firstOrNull()?.let(::adopted)
    }

    const val FALLBACK_SHORTCODE = "sticker"

    fun adopted(shortcode: String): String = "„:$shortcode:“ liegt jetzt bei deinen Stickern"

    fun renamed(wanted: String, free: String): String =
        "„:$wanted:“ war schon belegt — der Sticker heißt bei dir jetzt „:$free:“"

    fun alreadyThere(shortcode: String): String = "„:$shortcode:“ hast du schon"
}
