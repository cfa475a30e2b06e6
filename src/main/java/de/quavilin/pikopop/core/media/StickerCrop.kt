package de.quavilin.pikopop.core.media

import kotlin.math.roundToInt

/**
 * The crop-rect manipulation: initial-crop computation, pan and zoom clamping, and the
 * output-edge selection (crop to square, scale to the chosen edge, no upscaling). The rect is
 * defined in the *source bitmap's* pixel coordinates.
 */
object StickerCrop {
    /** The largest output edge. */
    const val TARGET_EDGE = 512

    /** The smallest square crop that is still a usable source. */
    const val MIN_EDGE = 96

    /** The full-bounds square free-mode opens on. */
    fun initial(sourceWidth: Int, sourceHeight: Int): CropRect =
        fromGesture(sourceWidth, sourceHeight, zoom = 1f, panX = 0, panY = 0)

    /** The full-bounds square free-mode opens on, or none when the bitmap has no bounds yet. */
    fun initialOrNull(sourceWidth: Int, sourceHeight: Int): CropRect? =
        if (sourceWidth <= 0 || sourceHeight <= 0) null else initial(sourceWidth, sourceHeight)

    /**
     * The rect a pan/zoom *gesture state* describes: the edge is the shorter side divided by
     * `zoom` (a zoom below 1 counts as 1), never below [MIN_EDGE] unless the shorter side is
     * smaller still, and `(panX, panY)` shifts the square from its centred position. The
     * resulting position is clamped so the square never leaves the source.
     */
    fun fromGesture(
        sourceWidth: Int,
        sourceHeight: Int,
        zoom: Float,
        panX: Int,
        panY: Int,
    ): CropRect {
        // A 1000×600 source at zoom 2 gives edge 300; at zoom 10 the 60 is raised to 96; at zoom
        // 0.5 the edge stays 600.
        val shorter = minOf(sourceWidth, sourceHeight)
        // The floor is capped at the shorter side, so a source smaller than MIN_EDGE still gets a
        // square that fits inside it.
        val floor = MIN_EDGE.coerceAtMost(shorter)
        val edge = maxOf(floor, minOf(shorter, (shorter / zoom.coerceAtLeast(1f)).roundToInt()))
        val spareWidth = sourceWidth - edge
        val spareHeight = sourceHeight - edge
        // Pan is applied from the centred position and then clamped. With spareWidth 700, panX 400
        // gives 350 + 400 = 750, which is pulled back to 700.
        return CropRect(
            (spareWidth / 2 + panX).coerceIn(0, spareWidth),
            (spareHeight / 2 + panY).coerceIn(0, spareHeight),
            edge,
        )
    }

    /**
     * The pixel edge the stage scales the crop to: the crop's own edge, capped at
     * [TARGET_EDGE] — a small source ships small rather than upscaled.
     */
    fun outputEdge(crop: CropRect): Int = minOf(crop.size, TARGET_EDGE)
}
