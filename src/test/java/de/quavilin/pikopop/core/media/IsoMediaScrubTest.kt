/*
 * Builds a tiny MP4 in a temp file, scrubs it in place and compares every byte with the expected
 * result.
 */
package de.quavilin.pikopop.core.media

import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class IsoMediaScrubTest {

    /**
     * An ISO box: a 4-byte big-endian size that includes its own 8-byte header, then the
     * 4-character type, then the payload.
     */
    private fun box(type: String, payload: ByteArray) = bigEndianBytes(8 + payload.size, 4) + asciiBytes(type) + payload

    @Test
    fun metadataBoxesTurnFreeAndTimesZeroInPlace() {
        // Two 4-byte time values placed in mvhd after its 4 version and flag bytes.
        val times = bigEndianBytes(0x5EED, 4) + bigEndianBytes(0x5EED, 4)
        val video = box("ftyp", asciiBytes("isom") + ByteArray(4) + asciiBytes("isom")) +
            box("moov", box("mvhd", ByteArray(4) + times + ByteArray(12)) + box("udta", asciiBytes("\u00A9xyz+52.52+013.40/"))) +
            box("mdat", ByteArray(16) { 7 })
        val file = File.createTempFile("clip", ".mp4").apply { writeBytes(video); deleteOnExit() }

        assertEquals(ScrubOutcome.Cleaned, MediaScrub.isoMedia(file))

        // mvhd keeps its size, with all 24 payload bytes zeroed. udta becomes a free box with the
        // same 18 payload bytes, all zero. So every size and offset stays the same, including that
        // of mdat.
        val expected = box("ftyp", asciiBytes("isom") + ByteArray(4) + asciiBytes("isom")) +
            box("moov", box("mvhd", ByteArray(24)) + box("free", ByteArray(18))) +
            box("mdat", ByteArray(16) { 7 })
        assertArrayEquals(expected, file.readBytes())
    }
}
