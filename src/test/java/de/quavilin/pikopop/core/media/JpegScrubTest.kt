/*
 * Inserts an Exif APP1 segment into a small JPEG written by ImageIO. It then checks that
 * MediaScrub.image removes the Make text, keeps orientation 6 and leaves a JPEG that ImageIO still
 * reads at 16 × 8.
 */
package de.quavilin.pikopop.core.media

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test

class JpegScrubTest {

    @Test
    fun exifGoesButTheOrientationStaysAndThePictureStillDecodes() {
        val plain = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // APP1 with a little-endian TIFF: IFD0 holds Make = "SpyCam" and Orientation = 6.
        val tiff = "II".toByteArray() + littleEndianBytes(42, 2) + littleEndianBytes(8, 4) + littleEndianBytes(2, 2) +
            littleEndianBytes(0x010F, 2) + littleEndianBytes(2, 2) + littleEndianBytes(7, 4) + littleEndianBytes(38, 4) +
            littleEndianBytes(0x0112, 2) + littleEndianBytes(3, 2) + littleEndianBytes(1, 4) + littleEndianBytes(6, 4) +
            ByteArray(4) + "SpyCam\u0000".toByteArray()
        // TIFF layout: the 8-byte header points IFD0 to offset 8. The 2-byte count, two 12-byte
        // entries and a 4-byte zero next-IFD offset end at 38, where Make's 7 bytes sit.
        // Orientation is a SHORT stored inline.
        val body = "Exif\u0000\u0000".toByteArray() + tiff
        // The segment length counts its own 2 length bytes but not the FF E1 marker.
        val app1 = byteArrayOf(0xFF.toByte(), 0xE1.toByte()) + bigEndianBytes(body.size + 2, 2) + body
        // The segment goes right after the 2-byte SOI marker, before the rest of the ImageIO
        // output.
        val tagged = plain.copyOfRange(0, 2) + app1 + plain.copyOfRange(2, plain.size)
        assertEquals(6, JpegScrub.orientationOf(tagged))

        val scrubbed = MediaScrub.image(tagged)

        assertNotNull(scrubbed)
        // ISO-8859-1 maps each byte to one char, so this searches the raw bytes for the Make text.
        assertFalse(String(scrubbed!!, Charsets.ISO_8859_1).contains("SpyCam"))
        assertEquals(6, JpegScrub.orientationOf(scrubbed))
        val decoded = ImageIO.read(scrubbed.inputStream())
        assertEquals(16 to 8, decoded.width to decoded.height)
    }
}
