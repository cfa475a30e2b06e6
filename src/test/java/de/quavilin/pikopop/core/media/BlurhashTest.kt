/*
 * Encodes a two-colour picture with Blurhash and decodes it at the same size. It then checks the
 * hash length, the dominant channel of each half and the average colour.
 */
package de.quavilin.pikopop.core.media

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BlurhashTest {

    /**
     * Splits an ARGB int into red, green and blue, dropping alpha.
     */
    private fun channels(argb: Int) = listOf(argb shr 16 and 0xFF, argb shr 8 and 0xFF, argb and 0xFF)

    @Test
    fun aHashDecodesBackToItsPicture() {
        // Left half red, right half blue.
        val pixels = IntArray(32 * 16) { if (it % 32 < 16) 0xFFE02020.toInt() else 0xFF2020E0.toInt() }

        val hash = Blurhash.encode(pixels, 32, 16)
        val decoded = Blurhash.decode(hash, 32, 16)

        // 28 characters in a 4 × 3 grid: 1 for the component counts, 1 for the AC maximum, 4 for
        // the DC colour and 2 for each of the 11 AC components.
        assertEquals(4 * 3 * 2 + 4, hash.length)
        assertNotNull(decoded)
        // Index 8 * 32 + 2 is row 8, column 2, inside the red half. Index 8 * 32 + 29 is column
        // 29, inside the blue half.
        val (leftRed, _, leftBlue) = channels(decoded!![8 * 32 + 2])
        val (rightRed, _, rightBlue) = channels(decoded[8 * 32 + 29])
        // The 80 margin allows for the blur mixing colours, but each side must still clearly lean
        // to its own colour.
        assertTrue(leftRed > leftBlue + 80 && rightBlue > rightRed + 80)
        // The average of red and blue halves is a purple.
        val (red, green, blue) = channels(Blurhash.averageColor(hash)!!)
        assertTrue(red in 100..200 && blue in 100..200 && green < 80)
    }
}
