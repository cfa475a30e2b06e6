package de.quavilin.pikopop.core.designsystem

/**
 * The math of the chat-photo brightness dial.
 */
object ChatPhotoTone {

    private const val CHANNEL_MAX = 255f

    /** Pixel multiplier and offset of [brightness] in RGBA order. */
    fun matrix(brightness: Float): FloatArray {
        val v = brightness.coerceIn(ChatPhoto.BRIGHTNESS_RANGE)
        // For -0.6 the channels scale by 0.4. For 0.5 they become c·0.5 + 127.5, blending halfway
        // to 255.
        val mul = if (v < 0) 1f + v else 1f - v
        val add = if (v > 0) v * CHANNEL_MAX else 0f
        // This is a 4×5 row-major matrix with rows R, G, B, A. Entry c*5+c scales a channel, and
        // entries 4, 9 and 14 are the offsets.
        val matrix = FloatArray(20)
        for (c in 0..2) matrix[c * 5 + c] = mul
        // Alpha passes through unchanged.
        matrix[18] = 1f
        matrix[4] = add
        matrix[9] = add
        matrix[14] = add
        return matrix
    }

    /**
     * Applies [matrix] to a single channel.
     */
    fun apply(matrix: FloatArray, channel: Float): Float =
        matrix[0] * channel + matrix[4]
}
