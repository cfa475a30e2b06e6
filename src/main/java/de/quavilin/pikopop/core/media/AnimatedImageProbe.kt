/*
 * Tells whether bytes may hold an animation and reads GIF or animated-WebP container numbers
 * without decoding pixels. facts picks a parser by the leading magic bytes. Each parser walks the
 * container block by block and returns null on any short read, unknown block or missing part, so
 * callers get complete numbers or nothing.
 */
package de.quavilin.pikopop.core.media

/** Reads GIF and animated-WebP container data without a decoder. */
object AnimatedImageProbe {

    /** Magic-byte prefilter: true unless the bytes can only be a still image. PNG counts
     * if an `acTL` chunk (APNG) occurs within the first [HEADER_WINDOW] bytes. */
    fun mayBeAnimated(bytes: ByteArray): Boolean {
        // ISO_8859_1 maps each byte to one char, so string indices equal byte offsets.
        val header = bytes.take(HEADER_WINDOW).toByteArray().toString(Charsets.ISO_8859_1)
        return when {
            header.startsWith("GIF8") -> true
            header.startsWith("RIFF") -> header.contains("WEBP") && header.contains("ANIM")
            // One byte precedes "PNG" in the signature; an acTL chunk past the window is missed.
            header.length > 8 && header.substring(1, 4) == "PNG" -> "acTL" in header
            else -> false
        }
    }

    /**
     * The container's own numbers, or null when they cannot be parsed.
     */
    fun facts(bytes: ByteArray): AnimatedImageFacts? = when {
        bytes.matchesAt(0, "GIF8") -> gifFacts(bytes)
        bytes.matchesAt(0, "RIFF") -> webpFacts(bytes)
        else -> null
    }

    private fun gifFacts(bytes: ByteArray): AnimatedImageFacts? {
        if (bytes.size < GIF_HEADER_SIZE) return null
        // Packed field of the logical screen descriptor; its flag says whether a global color
        // table follows the header.
        val packed = bytes.unsignedAt(10) ?: return null
        var pos = GIF_HEADER_SIZE + colorTableSize(packed)
        var frameCount = 0
        var durationCentis = 0
        while (pos < bytes.size) {
            when (bytes.unsignedAt(pos)) {
                GIF_EXTENSION -> {
                    val label = bytes.unsignedAt(pos + 1)
                    // The frame delay sits at pos + 4 as two little-endian bytes in centiseconds.
                    if (label == GIF_GRAPHIC_CONTROL) durationCentis += bytes.littleEndianAt(pos + 4, 2) ?: return null
                    pos = bytes.afterSubBlocks(pos + 2) ?: return null
                }
                GIF_IMAGE_DESCRIPTOR -> {
                    // Byte 9 is the descriptor's packed field; the skip covers the descriptor, the
                    // local color table and the one code-size byte before the image sub-blocks.
                    val imagePacked = bytes.unsignedAt(pos + 9) ?: return null
                    frameCount++
                    pos = bytes.afterSubBlocks(pos + GIF_IMAGE_DESCRIPTOR_SIZE + colorTableSize(imagePacked) + 1)
                        ?: return null
                }
                GIF_TRAILER -> {
                    // A trailer before any image yields null.
                    if (frameCount == 0) return null
                    val width = bytes.littleEndianAt(6, 2) ?: return null
                    val height = bytes.littleEndianAt(8, 2) ?: return null
                    // Example: ten delays of 5 sum to 50 centiseconds, reported as 500 ms.
                    return AnimatedImageFacts(width, height, frameCount, durationCentis * CENTISECONDS_TO_MILLIS, bytes.size)
                }
                else -> return null // corrupted stream: never play, never guess
            }
        }
        // stream ended without a trailer
        return null
    }

    /** Offset behind the sub-block chain that starts at [offset], or null if it overruns. */
    private fun ByteArray.afterSubBlocks(offset: Int): Int? {
        // Each sub-block is a length byte plus that many bytes; for 3, x, y, z, 0 at offset the
        // result is offset + 5.
        var pos = offset
        while (true) {
            val size = unsignedAt(pos) ?: return null
            if (size == 0) return pos + 1
            pos += size + 1
        }
    }

    private fun webpFacts(bytes: ByteArray): AnimatedImageFacts? {
        if (!(bytes.matchesAt(0, "RIFF") && bytes.matchesAt(8, "WEBP"))) return null
        var pos = RIFF_BODY_START
        var animated = false
        var width = 0
        var height = 0
        var frameCount = 0
        var durationMillis = 0
        while (pos + CHUNK_HEADER_SIZE <= bytes.size) {
            val size = bytes.littleEndianAt(pos + 4, 4) ?: return null
            if (size <= 0) return null // a zero-size chunk never ends
            when {
                bytes.matchesAt(pos, "VP8X") -> {
                    if (size < VP8X_PAYLOAD_SIZE) return null
                    // Canvas width and height are stored minus one in three bytes each; a stored 0
                    // gives 1 pixel.
                    width = (bytes.littleEndianAt(pos + 12, 3) ?: return null) + 1
                    height = (bytes.littleEndianAt(pos + 15, 3) ?: return null) + 1
                }
                bytes.matchesAt(pos, "ANIM") -> animated = true
                bytes.matchesAt(pos, "ANMF") -> {
                    if (size < ANMF_HEADER_SIZE) return null
                    frameCount++
                    durationMillis += bytes.littleEndianAt(pos + CHUNK_HEADER_SIZE + ANMF_DURATION_OFFSET, 3) ?: return null
                }
            }
            // Example: a 5-byte payload advances pos by 8 + 5 + 1 = 14.
            pos += CHUNK_HEADER_SIZE + size + (size % 2) // chunk payloads are padded to even size
        }
        // Chunk order is not checked; ANIM, an ANMF and a VP8X may appear in any order.
        if (!animated || frameCount == 0 || width <= 0 || height <= 0) return null
        return AnimatedImageFacts(width, height, frameCount, durationMillis, bytes.size)
    }

    private const val HEADER_WINDOW = 4096
    private const val GIF_HEADER_SIZE = 13
    private const val GIF_IMAGE_DESCRIPTOR_SIZE = 10
    private const val GIF_EXTENSION = 0x21
    private const val GIF_IMAGE_DESCRIPTOR = 0x2C
    private const val GIF_TRAILER = 0x3B
    private const val GIF_GRAPHIC_CONTROL = 0xF9
    private const val CENTISECONDS_TO_MILLIS = 10
    private const val COLOR_TABLE_FLAG = 0x80
    private const val COLOR_TABLE_SIZE_MASK = 0x07
    private const val RIFF_BODY_START = 12
    private const val CHUNK_HEADER_SIZE = 8
    private const val VP8X_PAYLOAD_SIZE = 10
    private const val ANMF_HEADER_SIZE = 16
    private const val ANMF_DURATION_OFFSET = 12

    /**
     * Example: packed 0x87 has the flag and size bits 7, so 2^8 = 256 entries of 3 bytes, 768
     * bytes; without the flag, 0.
     */
    private fun colorTableSize(packed: Int): Int =
        if (packed and COLOR_TABLE_FLAG == 0) 0 else (1 shl ((packed and COLOR_TABLE_SIZE_MASK) + 1)) * 3
}
