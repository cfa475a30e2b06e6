package de.quavilin.pikopop.core.media

import kotlin.math.roundToInt

/**
 * The sizing math of the chat-background photo in one place (pure functions,
 * unit-testable without Android).
 *
 * The size budget is absolute in pixels, not derived from the device.
 */
object ChatBackgroundSizing {

    /** Long-edge bound of the stored background. */
    const val LONG_BOUND = 2048

    /** Short-edge bound of the stored background. */
    const val SHORT_BOUND = 1280

    /** Largest blur radius, reached at full blur. */
    const val MAX_RADIUS = 12

    /** Per-edge downscaling of the canvas the blur works on. */
    const val BLUR_DOWNSCALE = 4

    /**
     * The size the background is stored at: shrunk proportionally so that the long edge fits
     * [LONG_BOUND] and the short edge fits [SHORT_BOUND], never enlarged.
     */
    fun target(upright: PixelSize): PixelSize {
        val longEdge = upright.longEdge
        val shortEdge = minOf(upright.width, upright.height)
        // Zero or negative edges are returned unchanged, without scaling.
        if (longEdge <= 0 || shortEdge <= 0) {
            return upright
        }
        // Example: 4000x3000 gives min(2048/4000, 1280/3000) = 0.4267, so 1707x1280. Capping at 1
        // means the size is never enlarged.
        val factor = minOf(1f, minOf(LONG_BOUND / longEdge.toFloat(), SHORT_BOUND / shortEdge.toFloat()))
        return PixelSize(
            width = (upright.width * factor).roundToInt().coerceAtLeast(1),
            height = (upright.height * factor).roundToInt().coerceAtLeast(1),
        )
    }

    /** The largest power-of-two shrinking whose result still reaches the target long edge. */
    fun sampleSize(source: PixelSize, target: PixelSize): Int {
        var factor = 1
        // Coercing to at least 1 keeps the loop finite when the target long edge is 0.
        val needed = target.longEdge.coerceAtLeast(1)
        // Example: a source long edge of 4000 and a target of 1707 give 2, since 4000/4 = 1000
        // falls short. The decoded long edge therefore stays at or above the target.
        while (source.longEdge / (factor * 2) >= needed) {
            factor *= 2
        }
        return factor
    }

    /** The blur radius for a blur amount in 0..1, from 0 up to [MAX_RADIUS]. */
    fun radiusFor(blur: Float): Int =
        (blur.coerceIn(0f, 1f) * MAX_RADIUS).roundToInt()

    /**
     * The canvas the blur works on: the full size at radius 0, otherwise each edge divided
     * by [BLUR_DOWNSCALE].
     */
    fun blurCanvas(full: PixelSize, radius: Int): PixelSize =
        if (radius <= 0) full else PixelSize(
            width = (full.width / BLUR_DOWNSCALE).coerceAtLeast(1),
            height = (full.height / BLUR_DOWNSCALE).coerceAtLeast(1),
        )
}
