package de.quavilin.pikopop.core.media

object StickerSizing {
    /** Largest width a sticker may take, whatever the screen. */
    const val MAX_WIDTH_DP = 132

    /** Largest width a sticker may take, as a share of the available width. */
    const val MAX_WIDTH_FRACTION = 0.45f

    /** Aspect ratios are clamped to this range. */
    const val MIN_ASPECT_RATIO = 0.5f

    const val MAX_ASPECT_RATIO = 2f

    /**
     * 45% of the available width, capped at 132 and at least 1: 200 gives 90, 400 gives 132, 0
     * gives 1.
     */
    fun widthDp(available: Int): Int = (available * MAX_WIDTH_FRACTION).toInt().coerceAtMost(MAX_WIDTH_DP).coerceAtLeast(1)

    fun aspectRatio(
        width: Int?,
        height: Int?,
    ): Float =
        if (width != null && height != null && width > 0 && height > 0) {
            (width.toFloat() / height).coerceIn(MIN_ASPECT_RATIO, MAX_ASPECT_RATIO)
        } else {
            // Missing or non-positive dimensions fall back to a square.
            1f
        }
}
