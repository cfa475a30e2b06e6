package de.quavilin.pikopop.core.media

/** An encoded square avatar. */
class AvatarImage(
    val bytes: ByteArray,
    val edge: Int,
    val mimeType: String,
) {
    /**
     * Derived from bytes each time, so it cannot drift from them.
     */
    val sizeBytes: Long get() = bytes.size.toLong()
}
