package de.quavilin.pikopop.core.media

/**
 * One importable image, with the bytes it was read with.
 */
class ArchiveEntry(
    val shortcode: String,
    val bytes: ByteArray,
    val mimeType: String,
    val width: Int,
    val height: Int,
) {
    /**
     * Derived from bytes on every read, so it always matches them.
     */
    val sizeBytes: Long get() = bytes.size.toLong()
}
