package de.quavilin.pikopop.core.media

/**
 * The MIME type and dimensions of an image, read from the header of its bytes.
 */
internal data class ImageHeader(

    /** The MIME type the bytes actually are, rather than the one a caller asserted. */
    val mimeType: String,

    val width: Int,

    val height: Int,
) {
    companion object {
        // Offsets of the IHDR width and height within a PNG file.
        private const val PNG_IHDR_WIDTH = 16
        /**
         * The 8-byte signature, 4-byte length and "IHDR" tag put width at 16 and height at 20.
         */
        private const val PNG_IHDR_HEIGHT = 20

        // Offsets of the logical screen width and height within a GIF file.
        private const val GIF_WIDTH = 6
        /**
         * Both fields are 16-bit little-endian, right after the 6-byte signature.
         */
        private const val GIF_HEIGHT = 8

        /**
         * "RIFF", a 4-byte size and "WEBP" fill the first 12 bytes. png() reads the IHDR tag at
         * the same offset, after the 8-byte signature and 4-byte chunk length.
         */
        private const val RIFF_BODY_START = 12

        // Every RIFF chunk opens with a tag and a little-endian length before its payload.
        private const val CHUNK_HEADER_SIZE = 8

        private const val VP8L_SIGNATURE = 0x2f

        // The 14-bit width followed by a 14-bit height, each stored as size minus one.
        private const val DIMENSION_MASK = 0x3FFF
        private const val LOSSLESS_HEIGHT_SHIFT = 14

        // VP8X carries the size as two 24-bit fields, so a shorter chunk is corrupt.
        private const val VP8X_PAYLOAD_SIZE = 10

        // Every marker between SOF0 and SOF15 except DHT (C4), JPG (C8) and DAC (CC),
        // which share the range but carry no frame dimensions.
        private val startOfFrameMarkers =
            setOf(0xC0, 0xC1, 0xC2, 0xC3, 0xC5, 0xC6, 0xC7, 0xC9, 0xCA, 0xCB, 0xCD, 0xCE, 0xCF)

        /**
         * Null for any other format, or when the size fields are missing or not positive.
         */
        fun read(bytes: ByteArray): ImageHeader? =
            when {
                bytes.isPng() -> bytes.png()
                bytes.matchesAt(0, "GIF87a") || bytes.matchesAt(0, "GIF89a") -> bytes.gif()
                bytes.matchesAt(0, "RIFF") && bytes.matchesAt(8, "WEBP") -> bytes.webp()
                // A JPEG opens with FF D8 and then the FF of the next marker.
                bytes.unsignedAt(0) == 0xFF && bytes.unsignedAt(1) == 0xD8 && bytes.unsignedAt(2) == 0xFF -> bytes.jpeg()
                else -> null
            }

        private fun ByteArray.isPng(): Boolean = unsignedAt(0) == 0x89 && matchesAt(1, "PNG")

        private fun ByteArray.png(): ImageHeader? {
            // The IHDR chunk has to come first, so anything else is a file we cannot size.
            if (!matchesAt(RIFF_BODY_START, "IHDR")) return null
            return sized(
                mimeType = "image/png",
                width = bigEndianAt(PNG_IHDR_WIDTH, 4),
                height = bigEndianAt(PNG_IHDR_HEIGHT, 4),
            )
        }

        private fun ByteArray.gif(): ImageHeader? =
            sized(
                mimeType = "image/gif",
                width = littleEndianAt(GIF_WIDTH, 2),
                height = littleEndianAt(GIF_HEIGHT, 2),
            )

        private fun ByteArray.jpeg(): ImageHeader? {
            // Skips the FF D8 start-of-image marker.
            var cursor = 2
            while (cursor + 1 < size) {
                // A byte other than 0xFF where a marker should start means the segment chain is
                // broken.
                if (unsignedAt(cursor) != 0xFF) return null

                // A marker may be preceded by any number of 0xFF fill bytes.
                while (cursor + 1 < size && unsignedAt(cursor + 1) == 0xFF) cursor++

                val marker = unsignedAt(cursor + 1) ?: return null
                when {
                    // Standalone markers carry no length.
                    marker == 0xD8 || marker == 0x01 || marker in 0xD0..0xD7 -> cursor += 2
                    // Reached the end or the entropy-coded data before any frame header; there is nothing to read.
                    marker == 0xD9 || marker == 0xDA -> return null
                    else -> {
                        // The length counts its own two bytes, so anything under 2 is corrupt.
                        // Example: FF E0 00 10 puts the next marker 18 bytes on.
                        val length = bigEndianAt(cursor + 2, 2) ?: return null
                        if (length < 2) return null
                        if (marker in startOfFrameMarkers) {
                            // Layout after the marker: two length bytes at +2, precision at +4,
                            // height at +5, width at +7, all big-endian.
                            return sized(
                                mimeType = "image/jpeg",
                                // SOF carries the precision byte before the dimensions, not after them.
                                height = bigEndianAt(cursor + 5, 2),
                                width = bigEndianAt(cursor + 7, 2),
                            )
                        }
                        cursor += 2 + length
                    }
                }
            }
            return null
        }

        private fun ByteArray.webp(): ImageHeader? {
            var cursor = RIFF_BODY_START
            while (cursor + CHUNK_HEADER_SIZE <= size) {
                val length = littleEndianAt(cursor + 4, 4) ?: return null
                // A zero or negative length ends the search instead of leaving the cursor in place
                // or moving it backwards.
                if (length <= 0) return null

                val body = cursor + CHUNK_HEADER_SIZE
                when {
                    matchesAt(cursor, "VP8X") -> {
                        // One flag byte and three reserved bytes precede the sizes, which are
                        // stored minus one.
                        if (length < VP8X_PAYLOAD_SIZE) return null
                        return sized(
                            mimeType = "image/webp",
                            width = littleEndianAt(body + 4, 3)?.plus(1),
                            height = littleEndianAt(body + 7, 3)?.plus(1),
                        )
                    }
                    // The first image chunk decides; a VP8X is returned as soon as it is met,
                    // before any later VP8 or VP8L.
                    matchesAt(cursor, "VP8 ") -> return lossyWebp(body)
                    matchesAt(cursor, "VP8L") -> return losslessWebp(body)
                }

                // RIFF chunks are word aligned, so an odd length is followed by a pad byte.
                cursor = body + length + (length % 2)
            }
            return null
        }

        private fun ByteArray.lossyWebp(payload: Int): ImageHeader? {
            // Frame tag (3 bytes), start code (3 bytes), then the dimensions the decoder needs.
            if (unsignedAt(payload + 3) != 0x9D || unsignedAt(payload + 4) != 0x01 || unsignedAt(payload + 5) != 0x2A) {
                return null
            }
            return sized(
                mimeType = "image/webp",
                // The upper two bits of each field are a scaling code, not part of the size.
                width = littleEndianAt(payload + 6, 2)?.and(DIMENSION_MASK),
                height = littleEndianAt(payload + 8, 2)?.and(DIMENSION_MASK),
            )
        }

        private fun ByteArray.losslessWebp(payload: Int): ImageHeader? {
            // Bits 0–13 hold width minus one, bits 14–27 height minus one. Example: a low field of
            // 1023 gives width 1024.
            if (unsignedAt(payload) != VP8L_SIGNATURE) return null
            val bits = littleEndianAt(payload + 1, 4) ?: return null
            return sized(
                mimeType = "image/webp",
                width = (bits and DIMENSION_MASK) + 1,
                height = ((bits shr LOSSLESS_HEIGHT_SHIFT) and DIMENSION_MASK) + 1,
            )
        }

        /**
         * Taking nullable fields lets callers pass reads that ran past the end straight in and
         * still get null.
         */
        private fun sized(mimeType: String, width: Int?, height: Int?): ImageHeader? {
            if (width == null || height == null || width <= 0 || height <= 0) return null
            return ImageHeader(mimeType = mimeType, width = width, height = height)
        }
    }
}
