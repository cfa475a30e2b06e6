package de.quavilin.pikopop.core.media

/**
 * Profile pictures are sent as square WebP of at most 512px.
 */
object AvatarEncoding {
    const val TARGET_EDGE = 512

    const val MIME_TYPE = "image/webp"

    /**
     * 262,144 bytes is 256 KiB.
     */
    const val SIZE_BUDGET = 262_144L

    /** WebP qualities, highest first. */
    val QUALITY_LADDER = listOf(90, 82, 74, 66, 58, 50)

    /**
     * The crop box for a picture: the largest centred square, or null for a
     * picture without extent.
     */
    fun squareOf(width: Int, height: Int): CropRect? {
        // Also keeps a zero edge from reaching sampleSize as a crop size.
        if (width <= 0 || height <= 0) return null
        val edge = minOf(width, height)
        // Example: 800×600 gives a 600 square at x 100, y 0.
        return CropRect(left = (width - edge) / 2, top = (height - edge) / 2, size = edge)
    }

    /** A picture smaller than the target gets no bigger for being sent. */
    fun outputEdge(sourceEdge: Int): Int = minOf(sourceEdge, TARGET_EDGE)

    /**
     * The largest power of two the decoder may sample down by while the
     * result stays at least [targetEdge].
     */
    fun sampleSize(cropSize: Int, targetEdge: Int = TARGET_EDGE): Int {
        var size = 1
        // Example: crop 2000, target 512: 2000/2 is 1000, kept; 2000/4 is 500, too small; the
        // result is 2. A crop under 1024 returns 1.
        while (cropSize / (size * 2) >= targetEdge) size *= 2
        return size
    }

    /**
     * The reason to refuse the upload before anything is spent on it. A
     * missing or non-positive limit refuses nothing.
     */
    fun refusalFor(bytes: Long, serverMaxBytes: Long?): AvatarRefusal? {
        // A size equal to the limit still passes.
        if (serverMaxBytes == null || serverMaxBytes <= 0 || bytes <= serverMaxBytes) return null
        return AvatarRefusal.TooLarge(bytes = bytes, serverMax = serverMaxBytes)
    }

    /** A refusal that comes with both sides of the number. */
    fun message(refusal: AvatarRefusal): String = when (refusal) {
        is AvatarRefusal.TooLarge ->
            "Der Server nimmt höchstens ${size(refusal.serverMax)}, das Profilbild ist ${size(refusal.bytes)}"
    }

    /** Bytes as a reader reads them, falling back to plain bytes. */
    private fun size(bytes: Long): String =
        MediaSizing.readableSize(bytes) ?: "$bytes B"
}
