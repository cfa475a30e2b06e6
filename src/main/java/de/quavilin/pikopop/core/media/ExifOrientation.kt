package de.quavilin.pikopop.core.media

/** The EXIF Orientation constants, and the pixel turn each one stands for. */
internal object ExifOrientation {
    /**
     * Values of the EXIF Orientation tag; 0 marks a missing or unset tag.
     */
    const val UNDEFINED = 0
    const val NORMAL = 1
    const val FLIP_HORIZONTAL = 2
    const val ROTATE_180 = 3
    const val FLIP_VERTICAL = 4
    const val TRANSPOSE = 5
    const val ROTATE_90 = 6
    const val TRANSVERSE = 7
    const val ROTATE_270 = 8

    private val upright = ImageTurn(0, mirrored = false)

    /**
     * The turn that makes the pixels read upright. Unknown, undefined and normal tags need no turn.
     */
    fun turnFor(tag: Int): ImageTurn = when (tag) {
        // Mirrored tags pair a flip with a turn; 2 is the only one that flips without turning.
        FLIP_HORIZONTAL -> ImageTurn(0, mirrored = true)
        ROTATE_180 -> ImageTurn(180, mirrored = false)
        FLIP_VERTICAL -> ImageTurn(180, mirrored = true)
        TRANSPOSE -> ImageTurn(90, mirrored = true)
        ROTATE_90 -> ImageTurn(90, mirrored = false)
        TRANSVERSE -> ImageTurn(270, mirrored = true)
        ROTATE_270 -> ImageTurn(270, mirrored = false)
        else -> upright
    }
}
