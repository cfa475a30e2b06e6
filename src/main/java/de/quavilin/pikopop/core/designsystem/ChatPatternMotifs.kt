package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.math.sin

/**
 * The mark layout of every [ChatPattern].
 */
object ChatPatternMotifs {

    /** Tile offsets (in tiles) at which copies of a mark are placed. */
    private val neighbours = listOf(-1f, 0f, 1f)

    /**
     * The motif tile of a pattern.
     */
    fun of(pattern: ChatPattern): ChatPatternMotif {
        // Mark coordinates are fractions of the tile. The first value goes to ChatPatternMotif
        // unchanged as its gap.
        val (gap, marks) = base(pattern)
        return ChatPatternMotif(gap, wrapped(marks))
    }

    /**
     * The motif set of one tile: every mark copied nine times in a 3×3
     * arrangement (± one tile), keeping the copies whose bounding box
     * overlaps the unit tile, so that marks crossing an edge also show up
     * on the opposite side.
     */
    fun wrapped(
        marks: List<PatternMark>,
    ): List<PatternMark> = marks.flatMap { mark ->
        neighbours.flatMap { dx ->
            neighbours.mapNotNull { dy ->
                val shifted = if (dx == 0f && dy == 0f) mark else mark.shiftedBy(dx, dy)
                // The unshifted mark is always kept if it overlaps. A copy shifted by a whole tile
                // overlaps only when the mark's bounds cross the opposite edge.
                shifted.takeIf { it.bounds().overlapsTile() }
            }
        }
    }

    /**
     * The comparisons are strict, so a box that only touches an edge (right == 0f) is dropped.
     */
    private fun Rect.overlapsTile(): Boolean =
        right > 0f && left < 1f && bottom > 0f && top < 1f

    private fun base(pattern: ChatPattern): Pair<Float, List<PatternMark>> = when (pattern) {
        ChatPattern.Dots -> 28f to listOf(
            PatternMark.Dot(Offset(0.25f, 0.25f), radius = 0.08f),
            PatternMark.Dot(Offset(0.75f, 0.75f), radius = 0.08f),
        )

        ChatPattern.Grid -> 32f to listOf(
            PatternMark.Stroke(listOf(Offset(0.5f, 0f), Offset(0.5f, 1f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0f, 0.5f), Offset(1f, 0.5f)), width = 0.05f),
        )

        // This runs corner to corner. The wrapped copies at the diagonal neighbours fill the
        // clipped ends at the corners.
        ChatPattern.Stripes -> 28f to listOf(
            PatternMark.Stroke(listOf(Offset(0f, 1f), Offset(1f, 0f)), width = 0.16f),
        )

        // The baselines are 0.5 apart, so the two waves are evenly spaced vertically across the
        // tile.
        ChatPattern.Waves -> 40f to listOf(wave(0.30f), wave(0.80f))

        ChatPattern.Confetti -> 64f to listOf(
            PatternMark.Stroke(listOf(Offset(0.08f, 0.12f), Offset(0.18f, 0.2f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0.52f, 0.08f), Offset(0.6f, 0.2f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0.86f, 0.36f), Offset(0.96f, 0.3f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0.3f, 0.5f), Offset(0.34f, 0.62f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0.62f, 0.6f), Offset(0.74f, 0.66f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0.12f, 0.84f), Offset(0.22f, 0.78f)), width = 0.05f),
            PatternMark.Stroke(listOf(Offset(0.8f, 0.88f), Offset(0.86f, 0.98f)), width = 0.05f),
            dot(0.4f, 0.26f, radius = 0.035f),
            dot(0.9f, 0.62f, radius = 0.035f),
            dot(0.5f, 0.88f, radius = 0.035f),
            dot(0.08f, 0.5f, radius = 0.03f),
        )

        ChatPattern.Bubbles -> 72f to listOf(
            ring(0.22f, 0.26f, radius = 0.14f),
            ring(0.70f, 0.18f, radius = 0.07f),
            ring(0.62f, 0.64f, radius = 0.18f),
            ring(0.16f, 0.78f, radius = 0.06f),
            ring(0.92f, 0.92f, radius = 0.04f),
        )

        ChatPattern.Sparkles -> 56f to (
            sparkle(0.25f, 0.30f, arm = 0.12f) +
            sparkle(0.72f, 0.72f, arm = 0.09f) +
            listOf(dot(0.78f, 0.22f, radius = 0.03f), dot(0.22f, 0.80f, radius = 0.025f))
        )
    }

    private fun dot(x: Float, y: Float, radius: Float) =
        PatternMark.Dot(Offset(x, y), radius)

    /** Stroked circle outline. */
    private fun ring(x: Float, y: Float, radius: Float) =
        PatternMark.Dot(Offset(x, y), radius, ring = 0.025f)

    private fun line(x1: Float, y1: Float, x2: Float, y2: Float, width: Float) =
        PatternMark.Stroke(listOf(Offset(x1, y1), Offset(x2, y2)), width)

    /** A four-pointed sparkle: two crossing hairlines around `(x, y)`. */
    private fun sparkle(x: Float, y: Float, arm: Float): List<PatternMark> = listOf(
        line(x - arm, y, x + arm, y, width = 0.035f),
        line(x, y - arm, x, y + arm, width = 0.035f),
    )

    /** 20% deep sine wave spanning the tile width, centered on [baseline]. */
    private fun wave(baseline: Float): PatternMark {
        // There are 25 samples at x = 0, 1/24, …, 1. An amplitude of 0.10 gives 0.20 from peak to
        // trough.
        val samples = (0..24).map { step ->
            val x = step / 24f
            Offset(x, sin(x * 2 * Math.PI).toFloat() * 0.10f + baseline)
        }
        // The last sample is pinned to (1, baseline) because the float sin(2π) is not exactly
        // zero. Both ends then sit on the baseline and meet the neighbouring tile's copy.
        return PatternMark.Stroke(samples.dropLast(1) + Offset(1f, baseline), width = 0.05f)
    }
}
