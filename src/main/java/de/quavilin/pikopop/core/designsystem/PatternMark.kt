package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * One piece of a pattern tile, in tile-local pixels — the palette-agnostic
 * geometry a texture is built from. Strokes keep only their points and width.
 */
sealed interface PatternMark {

    /** The mark's axis-aligned bounds, outline and stroke width included. */
    fun bounds(): Rect

    /**
     * The mark moved by ([dx], [dy]). Returns the same mark kind at the new
     * position.
     */
    fun shiftedBy(dx: Float, dy: Float): PatternMark

    /**
     * A dot of [radius] around [centre]; [ring] is an outline width that
     * widens its bounds by half on each side.
     */
    data class Dot(
        val centre: Offset,
        val radius: Float,
        val ring: Float = 0f,
    ) : PatternMark {
        /**
         * Rect(centre, r) is a square with half-side r, so the ring adds half its width on each
         * side. Example: radius 4 and ring 2 give a half-side of 5, a 10 by 10 box.
         */
        override fun bounds(): Rect =
            Rect(centre, radius + ring / 2f)

        /**
         * The radius and ring are kept; only the centre moves.
         */
        override fun shiftedBy(dx: Float, dy: Float): PatternMark =
            copy(centre = centre + Offset(dx, dy))
    }

    /** A polyline through [points], [width] wide. */
    data class Stroke(val points: List<Offset>, val width: Float) : PatternMark {
        /**
         * The points must not be empty, or minOf and maxOf throw NoSuchElementException.
         */
        override fun bounds(): Rect {
            // The line extends half its width past each point. Example: x from 0 to 10 at width 4
            // gives left -2 and right 12.
            val pad = width / 2f
            return Rect(
                left = points.minOf { it.x } - pad,
                top = points.minOf { it.y } - pad,
                right = points.maxOf { it.x } + pad,
                bottom = points.maxOf { it.y } + pad,
            )
        }

        /**
         * The width is kept; every point moves by the same amount.
         */
        override fun shiftedBy(dx: Float, dy: Float): PatternMark =
            copy(points = points.map { it + Offset(dx, dy) })
    }
}
