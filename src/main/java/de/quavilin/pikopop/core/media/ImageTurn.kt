package de.quavilin.pikopop.core.media

/**
 * A rotation and mirroring to apply to an image.
 */
data class ImageTurn(

    /** Clockwise. */
    val degrees: Int,

    val mirrored: Boolean,
) {
    /** Whether the turn leaves the image unchanged. */
    val isIdentity: Boolean
        get() = degrees == 0 && !mirrored

    /** Whether the orientation swaps the long and the short edge. */
    val swapsEdges: Boolean
        get() = degrees == 90 || degrees == 270

    /** The dimensions of the image once turned. */
    fun applyTo(size: PixelSize): PixelSize =
        if (swapsEdges) PixelSize(width = size.height, height = size.width) else size
}
