package de.quavilin.pikopop.core.media

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Pure decisions behind [ImageCompressor]: what to downscale to, how closely the encoder
 * may approach it, which codec to target, and which images to pass through untouched.
 */
object ImageCompression {

    /** The encoding target. */
    const val MIME_TYPE: String = "image/webp"

    /** The longest edge an encoded image may have. */
    const val MAX_EDGE: Int = 2048

    /** The default encoder quality. */
    const val QUALITY: Int = 80

    // The top byte of an ARGB pixel when it is fully opaque.
    private const val OPAQUE = 255

    private const val PERCENT = 100

    /** [isTranslucent] samples every n-th pixel rather than all of them. */
    const val TRANSPARENCY_STRIDE: Int = 7

    private val decodableTypes: Set<String> =
        setOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/webp",
            "image/bmp",
            "image/heic",
            "image/heif",
        )

    /** Formats that can carry transparency. */
    private val alphaCapableTypes: Set<String> = setOf("image/png", "image/webp")

    /**
     * Scales [width] × [height] so neither edge exceeds [maxEdge], preserving the aspect
     * ratio. An image already within bounds is returned unchanged rather than upscaled.
     */
    fun scaledTo(width: Int, height: Int, maxEdge: Int = MAX_EDGE): PixelSize {
        val longEdge = max(width, height)
        if (longEdge <= maxEdge || longEdge <= 0) return PixelSize(width, height)
        val factor = maxEdge.toDouble() / longEdge
        // Example: 4000 × 3000 at 2048 gives a factor of 0.512 and 2048 × 1536. Each edge is kept
        // at least 1, so 10000 × 1 becomes 2048 × 1, not 2048 × 0.
        return PixelSize(
            width = (width * factor).roundToInt().coerceAtLeast(1),
            height = (height * factor).roundToInt().coerceAtLeast(1),
        )
    }

    /**
     * The largest power-of-two sampling step that keeps the decoded bitmap no smaller than
     * [maxEdge] on its long edge.
     */
    fun sampleSize(width: Int, height: Int, maxEdge: Int = MAX_EDGE): Int {
        val longEdge = max(width, height)
        var factor = 1
        // Doubles only while the halved edge still reaches maxEdge, so the sampled image stays at
        // or above it and scaledTo only ever shrinks. Example: a 9000 edge at 2048 gives 4 (2250
        // px); a 4000 edge gives 1.
        while (longEdge / (factor * 2) >= maxEdge) factor *= 2
        return factor
    }

    /** The codec for this device, as [WebpFormat] decides it. */
    fun choiceFor(sdkInt: Int): CompressChoice = WebpFormat.choiceFor(sdkInt)

    /**
     * Both steps start from the original dimensions, not from each other: 9000 × 6000 plans sample
     * size 4 and a 2048 × 1365 target.
     */
    fun planFor(
        width: Int,
        height: Int,
        sdkInt: Int,
        maxEdge: Int = MAX_EDGE,
        quality: Int = QUALITY,
    ): CompressionPlan =
        CompressionPlan(
            sampleSize = sampleSize(width, height, maxEdge),
            target = scaledTo(width, height, maxEdge),
            quality = quality,
            choice = choiceFor(sdkInt),
        )

    /**
     * Decides whether [mimeType] is worth re-encoding at all.
     *
     * Animated images and anything we cannot decode in the first place are passed through.
     * Whether a file is animated is supplied by the caller rather than sniffed.
     */
    fun skipFor(mimeType: String?, animated: Boolean): CompressionSkip? {
        // Checked before the type, so an animated WebP is reported as Animated rather than
        // decoded.
        if (animated) return CompressionSkip.Animated
        // Lowercased first; a null type or any type outside decodableTypes, GIF included, is
        // NotDecodable.
        return if (mimeType?.lowercase() in decodableTypes) null else CompressionSkip.NotDecodable
    }

    /** Whether the format could hold transparency. */
    fun mayCarryTransparency(mimeType: String?): Boolean = mimeType?.lowercase() in alphaCapableTypes

    /**
     * Whether any sampled pixel is not fully opaque. [stride] trades certainty for speed;
     * see [TRANSPARENCY_STRIDE].
     */
    fun isTranslucent(pixels: IntArray, stride: Int = TRANSPARENCY_STRIDE): Boolean {
        var index = 0
        // Stride must be at least 1. With 7, only indices 0, 7, 14 and so on are checked, so a
        // translucent pixel between them can be missed. An empty array counts as opaque.
        while (index < pixels.size) {
            // ushr keeps the alpha byte unsigned; shr would sign-extend an alpha of 128 or more
            // into a negative number and flag opaque pixels.
            if ((pixels[index] ushr 24) < OPAQUE) return true
            index += stride
        }
        return false
    }

    /** Whole-percent saving, zero when the encode did not shrink the file. */
    fun savingsPercent(original: Long, compressed: Long): Int {
        if (original <= 0 || compressed < 0) return 0
        // Example: 1000 to 250 bytes is 75. The result truncates, so 1000 to 999 is 0.
        if (compressed >= original) return 0
        return ((original - compressed) * PERCENT / original).toInt()
    }

    /**
     * German, and phrased as what the user actually gets rather than as what the code
     * tried to do.
     */
    fun skipMessage(skip: CompressionSkip): String =
        when (skip) {
            // With no else branch, a new CompressionSkip case will not compile until it gets a
            // message here.
            CompressionSkip.Animated -> "Animation bleibt erhalten, das Original wird gesendet"
            CompressionSkip.Transparent -> "Transparenz bleibt erhalten, das Original wird gesendet"
            CompressionSkip.NotDecodable -> "Dieser Bildtyp wird unverändert gesendet"
            CompressionSkip.NotSmaller -> "Komprimiert wäre nicht kleiner, das Original wird gesendet"
        }
}
