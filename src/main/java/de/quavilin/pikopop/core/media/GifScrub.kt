package de.quavilin.pikopop.core.media

import java.io.ByteArrayOutputStream

/** Sizes and markers of the GIF structures that define the block layout. */
private const val SCREEN_FLAGS_AT = 10
private const val SCREEN_DESCRIPTOR_END = 13
private const val IMAGE_FLAGS_OFFSET = 9
private const val IMAGE_DESCRIPTOR_SIZE = 10
private const val APPLICATION_IDENTIFIER_SIZE = 11
private const val EXTENSION_HEADER_SIZE = 2
private const val CODE_SIZE_BYTE = 1
private const val COLOUR_TABLE_SIZE_MASK = 0x07
private const val COLOUR_TABLE_FLAG = 0x80
private const val BYTES_PER_COLOUR = 3
private const val STRAY_PADDING = 0x00
private const val TRAILER = 0x3B
private const val IMAGE_SEPARATOR = 0x2C
private const val EXTENSION_INTRODUCER = 0x21
private const val COMMENT_LABEL = 0xFE
private const val APPLICATION_LABEL = 0xFF

/**
 * A pure function of GIF bytes.
 *
 * We forward-parse the GIF block structure and copy the header, logical screen descriptor, global colour table,
 * image descriptors, local colour tables and image data. Comment extensions are dropped, as is every Application
 * extension other than the animation-loop (NETSCAPE/ANIMEXTS) one, which is kept so animation is not destroyed.
 * Other extensions are kept.
 */
object GifScrub {
    private val animationApplications = setOf("NETSCAPE2.0", "ANIMEXTS1.0")

    fun isGif(bytes: ByteArray): Boolean =
        bytes.matchesAt(offset = 0, ascii = "GIF87a") || bytes.matchesAt(offset = 0, ascii = "GIF89a")

    /** The scrubbed GIF, or null when the bytes are not a GIF or cannot be parsed. */
    fun scrub(bytes: ByteArray): ByteArray? {
        if (!isGif(bytes)) return null
        val output = ByteArrayOutputStream(bytes.size)
        // The 6-byte header and 7-byte screen descriptor end at 13, and the global table follows.
        // Flags 0x87 add 768 bytes, so parsing resumes at 781.
        var cursor = SCREEN_DESCRIPTOR_END + colourTableSize(bytes, SCREEN_FLAGS_AT)
        // A header or global table that is cut short yields null before anything is written.
        if (cursor > bytes.size) return null
        output.write(bytes, 0, cursor)

        while (true) {
            // A failed read yields null, so output is returned only after a trailer.
            when (bytes.unsignedAt(cursor) ?: return null) {
                EXTENSION_INTRODUCER -> {
                    val label = bytes.unsignedAt(cursor + CODE_SIZE_BYTE) ?: return null
                    val dataStart = cursor + EXTENSION_HEADER_SIZE
                    // The end is found even for dropped extensions, so the cursor skips them
                    // whole.
                    val end = bytes.subBlocksEnd(dataStart) ?: return null
                    if (label.keeps(bytes, dataStart)) {
                        output.write(bytes, cursor, end - cursor)
                    }
                    cursor = end
                }
                IMAGE_SEPARATOR -> {
                    // The flags in the descriptor's last byte say whether a local table follows.
                    val afterDescriptor = cursor + IMAGE_DESCRIPTOR_SIZE
                    val flagsAt = cursor + IMAGE_FLAGS_OFFSET
                    val afterTable = afterDescriptor + colourTableSize(bytes, flagsAt)
                    // Image block: LZW minimum code size, then the sub-blocks that carry the pixel stream.
                    val end = bytes.subBlocksEnd(afterTable + CODE_SIZE_BYTE) ?: return null
                    output.write(bytes, cursor, end - cursor)
                    cursor = end
                }
                TRAILER -> {
                    output.write(TRAILER)
                    return output.toByteArray()
                }
                // Zero bytes between blocks are skipped and not copied.
                STRAY_PADDING -> cursor += CODE_SIZE_BYTE
                else -> return null
            }
        }
    }

    /** Bytes taken by the colour table whose flags byte is at [flagsAt], or 0 when there is none. */
    private fun colourTableSize(bytes: ByteArray, flagsAt: Int): Int {
        val flags = bytes.unsignedAt(flagsAt) ?: return 0
        if ((flags and COLOUR_TABLE_FLAG) == 0) return 0
        // The table holds 2^(n+1) colours of 3 bytes each: size bits 0 give 6 bytes, and 7 give
        // 768.
        return BYTES_PER_COLOUR shl ((flags and COLOUR_TABLE_SIZE_MASK) + 1)
    }

    /** The offset just past the zero-length terminator of the sub-blocks starting at [start], or null if truncated. */
    private fun ByteArray.subBlocksEnd(start: Int): Int? {
        var cursor = start
        do {
            val blockSize = unsignedAt(cursor) ?: return null
            // Each sub-block is a length byte plus that many data bytes, and a zero length ends
            // the run. An overrun is caught by the next read.
            cursor += blockSize + 1
        } while (blockSize != 0)
        return cursor
    }

    private fun Int.keeps(bytes: ByteArray, dataStart: Int): Boolean = when (this) {
        COMMENT_LABEL -> false
        APPLICATION_LABEL -> {
            // Only an 11-byte identifier can match the kept loop extensions.
            val identifierLength = bytes.unsignedAt(dataStart)
            identifierLength == APPLICATION_IDENTIFIER_SIZE &&
                bytes.asciiAt(dataStart + CODE_SIZE_BYTE, APPLICATION_IDENTIFIER_SIZE) in animationApplications
        }
        else -> true
    }
}
