/*
 * Converts between ARGB pixel arrays and BlurHash strings, and gives preview sizes for decoding.
 * encode projects linear-light pixels onto a grid of cosine components and packs them as base-83
 * digits: a header digit for the grid size, one for the AC maximum, four for DC and two per AC
 * component. parse reverses that layout into Components, which decode and averageColor use. decode
 * then sums the cosines for every pixel and converts back to sRGB.
 */
package de.quavilin.pikopop.core.media

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sign

/** Base-83 digits of the BlurHash format. */
private const val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#\$%*+,-.:;=?@[]^_{|}~"

private const val BASE = 83

/**
 * The hash layout is header digit, maximum digit, four DC digits, then two digits per AC
 * component.
 */
private const val HEADER_LENGTH = 4
private const val DC_LENGTH = 4
private const val AC_LENGTH = 2

private const val MAXIMUM_STEPS = 166

/** 19 steps per channel in the AC encoding, centred at 9. */
private const val AC_LEVELS = 19
private const val AC_CENTRE = 9

/** The most components a hash can have in either direction. */
private const val MAX_COMPONENTS = 9

/**
 * ORing this in sets the alpha byte to 0xFF, so results are always fully opaque.
 */
private const val OPAQUE = -0x1000000

/** Encodes pixels into a BlurHash string and decodes such a string back into pixels. */
object Blurhash {

    /** The hash's average colour, read straight from its DC component without decoding. */
    fun averageColor(hash: String): Int? = parse(hash)?.let { it.dc or OPAQUE }

    /**
     * Decodes a hash into [width]×[height] pixels of ARGB.
     *
     * Returns null for a non-positive size or a malformed hash.
     *
     * @param punch scales the AC components.
     * @param maxComponents caps how many components per direction are used.
     */
    fun decode(
        hash: String,
        width: Int,
        height: Int,
        punch: Float = 1f,
        maxComponents: Int = MAX_COMPONENTS,
    ): IntArray? {
        if (width <= 0 || height <= 0) return null
        val parsed = parse(hash) ?: return null

        // Every component, once, not per pixel — the pixel loop is the only
        // quadratic thing here.
        val components = Array(parsed.countX * parsed.countY) { index ->
            when (index) {
                // DC arrives as packed sRGB and must be made linear like the AC terms, or the sum
                // would mix colour spaces.
                0 -> linearOf(parsed.dc)
                else -> decodeAc(parsed.ac[index - 1], parsed.maximum * punch)
            }
        }

        // A maxComponents below 1 still keeps the DC term, and components past the cap are skipped
        // in the sum.
        val usedX = parsed.countX.coerceAtMost(maxComponents.coerceAtLeast(1))
        val usedY = parsed.countY.coerceAtMost(maxComponents.coerceAtLeast(1))

        return IntArray(width * height) { pixel ->
            val x = pixel % width
            val y = pixel / width

            var red = 0.0
            var green = 0.0
            var blue = 0.0
            for (cy in 0 until usedY) {
                for (cx in 0 until usedX) {
                    val basis = cos(PI * x * cx / width) * cos(PI * y * cy / height)
                    // Indexing uses the full countX, not usedX, because the array holds the
                    // uncapped grid.
                    val (r, g, b) = components[cx + cy * parsed.countX]
                    red += r * basis
                    green += g * basis
                    blue += b * basis
                }
            }
            // Each channel sum is clamped to 0..1 by linearToSrgb before packing, so overshoot
            // from punch cannot spill into a neighbouring byte.
            OPAQUE or (linearToSrgb(red) shl 16) or (linearToSrgb(green) shl 8) or linearToSrgb(blue)
        }
    }

    /**
     * Encodes [pixels] into a hash with [componentsX]×[componentsY] components.
     *
     * @param pixels ARGB, row-major.
     */
    fun encode(pixels: IntArray, width: Int, height: Int, componentsX: Int = 4, componentsY: Int = 3): String {
        require(componentsX in 1..MAX_COMPONENTS && componentsY in 1..MAX_COMPONENTS) {
            "Ein Blurhash hat 1 bis 9 Komponenten je Richtung"
        }
        require(width > 0 && height > 0 && width * height == pixels.size) {
            "Die Pixel passen nicht zu ${width}×${height}"
        }

        val linear = Array(pixels.size) { linearOf(pixels[it]) }
        val factors = Array(componentsX * componentsY) { index ->
            val cx = index % componentsX
            val cy = index / componentsX
            // AC basis weights are doubled relative to DC.
            val scale = (if (cx == 0 && cy == 0) 1.0 else 2.0)

            var red = 0.0
            var green = 0.0
            var blue = 0.0
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val basis = scale *
                        cos(PI * cx * (x + 0.5) / width) *
                        cos(PI * cy * (y + 0.5) / height)
                    val (r, g, b) = linear[y * width + x]
                    red += r * basis
                    green += g * basis
                    blue += b * basis
                }
            }
            val normalisation = 1.0 / (width * height)
            doubleArrayOf(red * normalisation, green * normalisation, blue * normalisation)
        }

        val dc = factors[0]
        val ac = factors.drop(1)

        // The largest absolute AC channel sets the shared scale. For example, 0.3 gives floor(49.8
        // - 0.5) = 49, so realMaximum is 50/166 ≈ 0.301.
        val maximum = ac.maxOfOrNull { factor -> factor.maxOf { abs(it) } } ?: 0.0
        val quantised = floor(maximum * MAXIMUM_STEPS - 0.5).toInt().coerceIn(0, 82)
        // With a 1×1 grid there are no AC terms, quantised clamps to 0 and realMaximum is never
        // used.
        val realMaximum = if (ac.isEmpty()) 1.0 else (quantised + 1) / MAXIMUM_STEPS.toDouble()

        return buildString {
            // For 4×3 this header is 3 + 2·9 = 21, which parse splits back into countY 3 and
            // countX 4.
            append(encode83(componentsX - 1 + (componentsY - 1) * MAX_COMPONENTS, 1))
            append(encode83(quantised, 1))
            append(encode83(encodeDc(dc), DC_LENGTH))
            ac.forEach { append(encode83(encodeAc(it, realMaximum), AC_LENGTH)) }
        }
    }

    /**
     * A small bitmap size with the picture's aspect ratio, whose longer side is
     * [longEdge] and whose shorter side is at least 1.
     */
    fun previewSize(width: Int?, height: Int?, longEdge: Int = 32): PixelSize {
        val ratio = MediaSizing.aspectRatio(width, height)
        return if (ratio >= 1f) {
            // If the ratio is 1.5 and longEdge is 32, the result is 32×21. If the ratio is 0.5, it
            // is 16×32.
            PixelSize(longEdge, (longEdge / ratio).roundToInt().coerceAtLeast(1))
        } else {
            PixelSize((longEdge * ratio).roundToInt().coerceAtLeast(1), longEdge)
        }
    }

    private fun parse(hash: String): Components? {
        if (hash.length < 6) return null

        val header = decode83(hash, 0, 1) ?: return null
        // This is the inverse of the header in encode: the quotient gives rows and the remainder
        // gives columns.
        val countY = header / MAX_COMPONENTS + 1
        val countX = header % MAX_COMPONENTS + 1

        // Two symbols per component plus the fixed header: countX*countY*2 + 4.
        if (hash.length != countX * AC_LENGTH * countY + HEADER_LENGTH) return null

        // This stores the decoded maximum (digit + 1)/166, matching realMaximum in encode.
        val maximum = ((decode83(hash, 1, 2) ?: return null) + 1) / MAXIMUM_STEPS.toDouble()
        val dc = decode83(hash, 2, 6) ?: return null
        val ac = IntArray(countX * countY - 1) { index ->
            val start = HEADER_LENGTH + (index + 1) * AC_LENGTH
            // The non-local return makes the whole parse null if any AC pair has a bad symbol.
            decode83(hash, start, start + AC_LENGTH) ?: return null
        }
        return Components(countX, countY, maximum, dc, ac)
    }

    /** Null on any symbol outside the alphabet. */
    private fun decode83(hash: String, from: Int, to: Int): Int? {
        var value = 0
        for (i in from until to) {
            val digit = ALPHABET.indexOf(hash[i]).takeIf { it >= 0 } ?: return null
            value = value * BASE + digit
        }
        return value
    }

    private fun encode83(value: Int, length: Int): String = buildString {
        var power = 1
        // power starts at 83^(length-1), so digits come out most significant first. For example,
        // 100 with length 2 gives digit indices 1 and 17.
        repeat(length - 1) { power *= BASE }
        var remaining = value
        repeat(length) {
            append(ALPHABET[remaining / power % BASE])
            remaining %= power
            power /= BASE
        }
    }

    private fun decodeAc(value: Int, maximum: Double): DoubleArray {
        // value is r·361 + g·19 + b with each channel in 0..18.
        val r = value / (AC_LEVELS * AC_LEVELS)
        val g = value / AC_LEVELS % AC_LEVELS
        val b = value % AC_LEVELS
        // Step 9 decodes to 0, 18 to +maximum and 0 to −maximum, with squaring in between.
        return doubleArrayOf(
            signPow((r - AC_CENTRE) / AC_CENTRE.toDouble(), 2.0) * maximum,
            signPow((g - AC_CENTRE) / AC_CENTRE.toDouble(), 2.0) * maximum,
            signPow((b - AC_CENTRE) / AC_CENTRE.toDouble(), 2.0) * maximum,
        )
    }

    private fun encodeDc(dc: DoubleArray): Int =
        linearToSrgb(dc[0]) shl 16 or (linearToSrgb(dc[1]) shl 8) or linearToSrgb(dc[2])

    private fun encodeAc(ac: DoubleArray, maximum: Double): Int {
        // The square root spreads small values over more steps. For example, value/maximum 0.25
        // gives 0.5·9 + 9 + 0.5 = 14, which decodes back to (5/9)² ≈ 0.31 of the maximum.
        fun quantise(value: Double): Int =
            floor(signPow(value / maximum, 0.5) * AC_CENTRE + AC_CENTRE + 0.5).toInt()
                .coerceIn(0, AC_LEVELS - 1)

        return quantise(ac[0]) * AC_LEVELS * AC_LEVELS + quantise(ac[1]) * AC_LEVELS + quantise(ac[2])
    }

    private fun linearOf(packed: Int): DoubleArray = doubleArrayOf(
        srgbToLinear(packed shr 16 and 0xFF),
        srgbToLinear(packed shr 8 and 0xFF),
        srgbToLinear(packed and 0xFF),
    )

    private fun srgbToLinear(value: Int): Double {
        val c = value / 255.0
        // Below the 0.04045 threshold the curve is linear; above it, a power of 2.4 is applied.
        return if (c <= 0.04045) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }

    private fun linearToSrgb(value: Double): Int {
        val c = value.coerceIn(0.0, 1.0)
        val srgb = if (c <= 0.0031308) c * 12.92 else 1.055 * c.pow(1 / 2.4) - 0.055
        // Adding 0.5 before truncating rounds to the nearest of 0..255.
        return (srgb * 255 + 0.5).toInt()
    }

    /**
     * sign keeps the direction while the power bends only the magnitude. Zero stays zero.
     */
    private fun signPow(value: Double, exponent: Double): Double = sign(value) * abs(value).pow(exponent)
}

/**
 * ac holds the still-quantised integers and maximum is already divided, so decodeAc gets the
 * pieces it needs.
 */
private class Components(val countX: Int, val countY: Int, val maximum: Double, val dc: Int, val ac: IntArray)
