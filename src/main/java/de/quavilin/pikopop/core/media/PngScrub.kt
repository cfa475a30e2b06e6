package de.quavilin.pikopop.core.media

import java.io.ByteArrayOutputStream

/**
 * Rewrites a PNG keeping only the chunks needed for drawing it and dropping
 * the rest, such as `tEXt`, `eXIf` or private chunks.
 *
 * Chunks are kept by whitelist, not by the case bit.
 */
object PngScrub {
    /**
     * The standard eight-byte PNG signature, copied through unchanged.
     */
    private val signature = byteArrayOf(0x89.toByte()) + "PNG".asciiBytes() + byteArrayOf(13, 10, 26, 10)

    /** The whitelist: the chunks that decoders need to draw. */
    private val drawingChunks =
        setOf(
            "IHDR",
            "PLTE",
            "tRNS",
            "IDAT",
            "IEND",
            "gAMA",
            "cHRM",
            "sRGB",
            "iCCP",
            "sBIT",
            "bKGD",
            "pHYs",
            "hIST",
            "sPLT",
            "acTL",
            "fcTL",
            "fdAT",
            // HDR signalling chunks
            "cICP",
            "mDCV",
            "mDCv",
            "cLLI",
            "cLLi",
        )

    /** The bytes carry the PNG signature. */
    fun isPng(bytes: ByteArray): Boolean = signature.indices.all { i -> bytes.unsignedAt(i) == signature[i].toInt() and 0xFF }

    /**
     * The scrubbed PNG, or `null` when [bytes] are no PNG or carry a malformed
     * chunk list. It scrubs faithfully or refuses whole - never a half picture.
     */
    fun scrub(bytes: ByteArray): ByteArray? {
        if (!isPng(bytes)) return null
        val out = ByteArrayOutputStream(bytes.size)
        out.write(bytes, 0, SIGNATURE_SIZE)
        var position = SIGNATURE_SIZE
        while (true) {
            // A chunk length that cannot be read is a truncated file, so the whole scrub is
            // refused.
            val length = bytes.bigEndianAt(position, LENGTH_SIZE) ?: return null
            // PNG chunk lengths fit in 31 bits, so a negative value is malformed.
            if (length < 0) return null
            // Long arithmetic keeps a huge length from overflowing. IHDR at 8 ends at 8 + 4 + 4 +
            // 13 + 4 = 33.
            val chunkEnd = position.toLong() + LENGTH_SIZE + TYPE_SIZE + length + CRC_SIZE
            if (chunkEnd > bytes.size) return null
            val type = bytes.asciiAt(position + LENGTH_SIZE, TYPE_SIZE) ?: return null
            // The whole chunk is copied with its CRC, so kept chunks stay valid.
            if (type in drawingChunks) out.write(bytes, position, (chunkEnd - position).toInt())
            // Bytes after IEND are dropped; a file without IEND runs out and gives null.
            if (type == END_CHUNK) return out.toByteArray()
            // chunkEnd is at most bytes.size here, so it fits in an Int.
            position = chunkEnd.toInt()
        }
    }
}

private const val SIGNATURE_SIZE = 8

private const val LENGTH_SIZE = 4

private const val TYPE_SIZE = 4

/** The CRC closing each chunk: copied along, never checked. */
private const val CRC_SIZE = 4

/**
 * Reaching this chunk ends the scrub; nothing after it is kept.
 */
private const val END_CHUNK = "IEND"
