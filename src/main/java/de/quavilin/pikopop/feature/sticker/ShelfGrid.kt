package de.quavilin.pikopop.feature.sticker

import kotlin.math.floor

/**
 * n tiles need n*cell + (n-1)*gap of width, so columns solves for n; e.g. 280dp gives
 * floor((280+8)/(64+8)) = 4.
 */
object ShelfGrid {
    /** Minimum tile width. */
    const val MIN_CELL_DP = 64f
    const val GAP_DP = 8f

    /**
     * Max number of columns of at least [minCellDp] that fit into [widthDp]; never less than one.
     */
    fun columns(
        widthDp: Float,
        minCellDp: Float = MIN_CELL_DP,
        gapDp: Float = GAP_DP,
    ): Int = floor((widthDp + gapDp) / (minCellDp + gapDp)).toInt().coerceAtLeast(1)

    /** Side length of a tile in pixels for the given row width. */
    fun cellPx(
        widthPx: Int,
        columns: Int,
        gapPx: Int,
    ): Int = ((widthPx - gapPx * (columns - 1)) / columns).coerceAtLeast(1)
}
