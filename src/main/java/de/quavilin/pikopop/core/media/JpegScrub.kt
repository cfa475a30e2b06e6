package de.quavilin.pikopop.core.media

import java.io.ByteArrayOutputStream

private const val STUFFED_ZERO = 0

private const val UPRIGHT = 1
private const val LAST_ORIENTATION = 8

private const val MARKER_PREFIX = 0xFF
private const val MARKER_SIZE = 2
private const val LENGTH_SIZE = 2

private const val TIFF_HEADER_SIZE = 8
private const val TIFF_MAGIC = 42
private const val IFD_ENTRY_SIZE = 12
private const val IFD_VALUE_OFFSET = 8
private const val ORIENTATION_TAG = 0x0112
private const val SHORT_TYPE = 3

private const val START_OF_IMAGE = 0xD8
private const val END_OF_IMAGE = 0xD9
private const val START_OF_SCAN = 0xDA
private const val TEMPORARY = 0x01
private const val FIRST_RESTART = 0xD0
private const val LAST_RESTART = 0xD7
private const val APP0 = 0xE0
private const val APP1 = 0xE1
private const val APP2 = 0xE2
private const val APP14 = 0xEE
private const val APP15 = 0xEF
private const val COMMENT = 0xFE

private const val EXIF_HEADER = "Exif\u0000\u0000"

/**
 * Removes the metadata a JPEG carries.
 *
 * Marker segments are kept or dropped whole, so the compressed scan data is copied
 * byte for byte. One exception: the EXIF orientation is written back in a segment
 * that carries nothing else.
 */
object JpegScrub {

    fun isJpeg(bytes: ByteArray): Boolean =
        unsignedAt(bytes, 0) == MARKER_PREFIX &&
            unsignedAt(bytes, 1) == START_OF_IMAGE && unsignedAt(bytes, 2) == MARKER_PREFIX

    /** The metadata-stripped copy, or null for anything that is not a well-formed JPEG. */
    fun scrub(bytes: ByteArray): ByteArray? {
        if (!isJpeg(bytes)) return null
        val output = ByteArrayOutputStream(bytes.size)
        output.write(bytes, 0, STUFFED_ZERO + MARKER_SIZE) // the start-of-image marker
        orientationOf(bytes)?.takeIf { it != UPRIGHT }?.let { output.write(orientationOnlyApp1(it)) }
        var offset = STUFFED_ZERO + MARKER_SIZE
        while (true) {
            // Anything that is not a marker where one is due means the bytes
            // cannot be trusted, so no clean copy is claimed.
            if (unsignedAt(bytes, offset) != MARKER_PREFIX) return null
            val marker = unsignedAt(bytes, offset + 1) ?: return null
            if (marker == MARKER_PREFIX) {
                offset += 1 // fill byte before a marker
                continue
            }
            if (marker == END_OF_IMAGE) {
                output.write(bytes, offset, MARKER_SIZE)
                return output.toByteArray()
            }
            if (isStandalone(marker)) {
                output.write(bytes, offset, MARKER_SIZE)
                offset += MARKER_SIZE
                continue
            }
            val segmentEnd = segmentEnd(bytes, offset) ?: return null
            val afterEntropy = if (marker == START_OF_SCAN) entropyDataEnd(bytes, segmentEnd) ?: return null else segmentEnd
            if (keeps(marker, bytes, offset + MARKER_SIZE + LENGTH_SIZE)) {
                output.write(bytes, offset, afterEntropy - offset)
            }
            offset = afterEntropy
        }
    }

    /** The EXIF orientation of a JPEG, or null without one. */
    fun orientationOf(bytes: ByteArray): Int? {
        if (!isJpeg(bytes)) return null
        var offset = STUFFED_ZERO + MARKER_SIZE
        while (true) {
            if (unsignedAt(bytes, offset) != MARKER_PREFIX) return null
            val marker = unsignedAt(bytes, offset + 1) ?: return null
            if (marker == MARKER_PREFIX) {
                offset += 1
                continue
            }
            if (isStandalone(marker)) {
                offset += MARKER_SIZE
                continue
            }
            if (marker == START_OF_SCAN || marker == END_OF_IMAGE) return null
            val segmentEnd = segmentEnd(bytes, offset) ?: return null
            if (marker == APP1 && matchesAt(bytes, offset + MARKER_SIZE + LENGTH_SIZE, EXIF_HEADER)) {
                // past the marker, the length and the EXIF header
                return orientationIn(bytes, tiffAt = offset + 10, limit = segmentEnd)
            }
            offset = segmentEnd
        }
    }

    /** End offset of the segment starting at [offset], or null for a broken length. */
    private fun segmentEnd(bytes: ByteArray, offset: Int): Int? {
        val length = bigEndianAt(bytes, offset + MARKER_SIZE, LENGTH_SIZE) ?: return null
        if (length < LENGTH_SIZE) return null // a claimed length cannot even cover itself
        val end = offset + MARKER_SIZE + length
        return end.takeIf { it <= bytes.size }
    }

    private fun entropyDataEnd(bytes: ByteArray, from: Int): Int? {
        var offset = from
        while (offset + 1 < bytes.size) {
            if (unsignedAt(bytes, offset) == MARKER_PREFIX) {
                when (val next = unsignedAt(bytes, offset + 1) ?: return null) {
                    STUFFED_ZERO -> Unit // a literal 0xFF inside the scan data
                    in FIRST_RESTART..LAST_RESTART -> Unit // restart markers belong to the scan
                    else -> return offset
                }
            }
            offset += 1
        }
        return null
    }

    /** Whether the segment opened by [marker] is copied: image data and tables stay, metadata goes. */
    private fun keeps(marker: Int, bytes: ByteArray, payloadOffset: Int): Boolean = when (marker) {
        APP0 -> matchesAt(bytes, payloadOffset, "JFIF")
        APP2 -> matchesAt(bytes, payloadOffset, "ICC_PROFILE")
        APP14 -> matchesAt(bytes, payloadOffset, "Adobe")
        COMMENT -> false
        in APP0..APP15 -> false // the other application segments
        else -> true // frame headers, quantization/Huffman tables
    }

    /** The orientation value out of a TIFF header, or null within malformed EXIF. */
    private fun orientationIn(bytes: ByteArray, tiffAt: Int, limit: Int): Int? {
        // The header's byte order decides how every later field is read.
        val read: (Int, Int) -> Int? = when {
            matchesAt(bytes, tiffAt, "II") -> { offset, length -> littleEndianAt(bytes, offset, length) }
            matchesAt(bytes, tiffAt, "MM") -> { offset, length -> bigEndianAt(bytes, offset, length) }
            else -> return null
        }
        if (read(tiffAt + 2, 2) != TIFF_MAGIC) return null
        val ifd0 = read(tiffAt + 4, 4) ?: return null
        val ifdAt = tiffAt + ifd0 // ifd0 counts from the TIFF header
        val entries = read(ifdAt, 2) ?: return null
        for (entry in 0 until entries) {
            val entryAt = ifdAt + 2 + entry * IFD_ENTRY_SIZE
            if (entryAt + IFD_ENTRY_SIZE > limit) return null
            if (read(entryAt, 2) != ORIENTATION_TAG) continue
            if (read(entryAt + 2, 2) != SHORT_TYPE) continue
            return read(entryAt + IFD_VALUE_OFFSET, 2)
                ?.takeIf { it in UPRIGHT..LAST_ORIENTATION }
        }
        return null
    }

    /** The APP1 segment whose EXIF carries nothing but [orientation]. */
    private fun orientationOnlyApp1(orientation: Int): ByteArray {
        val entry = bigEndianBytes(ORIENTATION_TAG, 2) + bigEndianBytes(SHORT_TYPE, 2) +
            bigEndianBytes(1, 4) + bigEndianBytes(orientation, 2) + ByteArray(2)
        val ifd = bigEndianBytes(1, 2) + entry + ByteArray(4)
        val body = asciiBytes(EXIF_HEADER) + asciiBytes("MM") + bigEndianBytes(TIFF_MAGIC, 2) +
            bigEndianBytes(TIFF_HEADER_SIZE, 4) + ifd
        return byteArrayOf(MARKER_PREFIX.toByte(), APP1.toByte()) +
            bigEndianBytes(LENGTH_SIZE + body.size, LENGTH_SIZE) + body
    }

    private fun isStandalone(marker: Int): Boolean =
        marker == TEMPORARY || marker in FIRST_RESTART..LAST_RESTART
}
