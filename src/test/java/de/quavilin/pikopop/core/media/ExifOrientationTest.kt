package de.quavilin.pikopop.core.media

import org.junit.Assert.assertEquals
import org.junit.Test

class ExifOrientationTest {

    /** Where the upright picture's x axis (1, 0) and y axis (0, 1) lie in the stored pixels, per tag. */
    private val stored = mapOf(
        1 to listOf(1 to 0, 0 to 1), 2 to listOf(-1 to 0, 0 to 1), 3 to listOf(-1 to 0, 0 to -1),
        4 to listOf(1 to 0, 0 to -1), 5 to listOf(0 to 1, 1 to 0), 6 to listOf(0 to -1, 1 to 0),
        7 to listOf(0 to -1, -1 to 0), 8 to listOf(0 to 1, -1 to 0),
    )

    /** As UprightBitmap turns: clockwise on y-down axes first, then the mirror. */
    private fun ImageTurn.map(point: Pair<Int, Int>): Pair<Int, Int> {
        var (x, y) = point
        repeat(degrees / 90) { val turned = -y to x; x = turned.first; y = turned.second }
        return if (mirrored) -x to y else x to y
    }

    @Test
    fun everyTagTurnsTheStoredPixelsUpright() {
        stored.forEach { (tag, axes) ->
            val turn = ExifOrientation.turnFor(tag)
            assertEquals("tag $tag", listOf(1 to 0, 0 to 1), axes.map { turn.map(it) })
        }
    }
}
