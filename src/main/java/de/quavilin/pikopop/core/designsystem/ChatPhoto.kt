package de.quavilin.pikopop.core.designsystem

/**
 * A per-chat background photo with its brightness and blur settings.
 */
data class ChatPhoto(
    val path: String,
    val brightness: Float = 0f,
    val blur: Float = 0f,
) {
    /** The same photo with the dials clamped into range. */
    fun tuned(brightness: Float = this.brightness, blur: Float = this.blur) = copy(
        brightness = brightness.coerceIn(BRIGHTNESS_RANGE),
        blur = blur.coerceIn(BLUR_RANGE),
    )

    /**
     * The constructor does not clamp. Only tuned does, and ChatPhotoTone.matrix clamps again.
     */
    companion object {
        val BRIGHTNESS_RANGE = -0.6f..0.6f
        val BLUR_RANGE = 0f..1f
    }
}
