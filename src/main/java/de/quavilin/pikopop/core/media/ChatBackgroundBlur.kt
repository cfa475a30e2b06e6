package de.quavilin.pikopop.core.media

import kotlin.ranges.coerceIn

/**
 * Blurs an ARGB buffer with repeated box passes that approximate a Gaussian. Each pass keeps a running
 * sum instead of re-walking the whole window per pixel, so the cost does not grow with the radius.
 * The result is always fully opaque.
 */
internal object ChatBackgroundBlur {

    /** Three box passes approximate a Gaussian. */
    private const val PASSES = 3

    /**
     * Input alpha is discarded; every output pixel gets this alpha byte.
     */
    private const val OPAQUE = 0xFF shl 24

    /**
     * Returns a blurred copy of [pixels] (row-major, [width] wide) with the given [radius]; a radius, width
     * or height of 0 or less returns a plain copy.
     */
    fun softened(pixels: IntArray, width: Int, height: Int, radius: Int): IntArray {
        if (radius <= 0 || width <= 0 || height <= 0) return pixels.copyOf()
        // Separate the channels so each box-sum can only ever see its own channel.
        val channels = Array(3) { shift -> IntArray(pixels.size) { i -> (pixels[i] shr (16 - 8 * shift)) and 0xFF } }
        // Holds the horizontal result, and the vertical pass writes back into the channel, so one
        // buffer serves every channel.
        val scratch = IntArray(pixels.size)
        repeat(PASSES) {
            for (channel in channels) {
                boxPass(channel, scratch, lines = height, length = width, stepApart = 1, stride = width, radius)
                boxPass(scratch, channel, lines = width, length = height, stepApart = width, stride = 1, radius)
            }
        }
        return IntArray(pixels.size) { i ->
            OPAQUE or (channels[0][i] shl 16) or (channels[1][i] shl 8) or channels[2][i]
        }
    }

    /** A source sample along one scanline, clamping the index to the line's ends. */
    private fun sampleAt(source: IntArray, offset: Int, length: Int, step: Int, index: Int): Int =
        source[offset + index.coerceIn(0, length - 1) * step]

    /** One box pass across [lines] scanlines of [length] pixels, stepping [stepApart] within a line and [stride] between them. */
    private fun boxPass(
        source: IntArray,
        target: IntArray,
        lines: Int,
        length: Int,
        stepApart: Int,
        stride: Int,
        radius: Int,
    ) {
        val span = 2 * radius + 1
        // With an odd span, half equals radius, and adding it rounds to nearest: radius 2 with sum
        // 12 gives 14 / 5 = 2, and sum 13 gives 15 / 5 = 3.
        val half = span / 2
        for (line in 0 until lines) {
            val base = line * stride
            // Clamped indices repeat the edge pixels: at x = 0 with radius 2, pixel 0 is counted
            // three times.
            var sum = (-radius..radius).sumOf { sampleAt(source, base, length, stepApart, it) }
            for (x in 0 until length) {
                target[base + x * stepApart] = (half + sum) / span // rounded
                // The last step reads past the line end, but clamping keeps the index in bounds.
                sum += sampleAt(source, base, length, stepApart, x + radius + 1) -
                    sampleAt(source, base, length, stepApart, x - radius)
            }
        }
    }
}
