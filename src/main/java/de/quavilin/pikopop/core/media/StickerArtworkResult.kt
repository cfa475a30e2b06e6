package de.quavilin.pikopop.core.media

/** What was resolved: the bytes to send and how they came out. */
class StickerArtworkResult(
    val bytes: ByteArray,
    val edge: Int,
    val mimeType: String,
    /** Whether a decoded image has actual transparency. */
    val hasTransparency: Boolean,
    /** How the backdrop was satisfied. */
    val backgroundOption: BackgroundOption,
)
