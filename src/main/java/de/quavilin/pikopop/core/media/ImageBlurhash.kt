package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlin.math.max

/**
 * Derives an image's BlurHash placeholder. The file is decoded at a reduced size whose long edge stays at or above
 * the preview grid's edge, then scaled to [Blurhash.previewSize] and encoded.
 */
internal object ImageBlurhash {

    /** Components carried along each axis of the encoded placeholder. */
    const val COMPONENTS_X = 4
    const val COMPONENTS_Y = 3

    /** The long edge of the preview grid, and the smallest decoded long edge that still covers it. */
    private const val ENCODED_EDGE = 32
    private const val SMALLEST_DECODED_EDGE = ENCODED_EDGE

    /**
     * The largest power-of-two sample size that still leaves the long edge at or above [SMALLEST_DECODED_EDGE].
     */
    fun sampleSizeFor(longEdge: Int): Int {
        var sample = 1
        // Halves while the next step still leaves 32 or more: 4000 gives 64 (about 62 px), and
        // edges under 64 give 1.
        while (longEdge / (sample * 2) >= SMALLEST_DECODED_EDGE) sample *= 2
        return sample
    }

    /**
     * The encoded placeholder for the image on disk, or null when it cannot be read or encoded.
     */
    fun of(file: File): String? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The bounds-only pass allocates no pixels, and unreadable files leave non-positive
        // bounds.
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@runCatching null
        val decoded = BitmapFactory.Options()
            .apply { inSampleSize = sampleSizeFor(max(bounds.outWidth, bounds.outHeight)) }
            .let { BitmapFactory.decodeFile(file.absolutePath, it) } ?: return@runCatching null
        // BitmapFactory ignores EXIF orientation, so the turn is applied here to make the
        // placeholder match the upright image.
        val turned = decoded.turnedBy(ExifOrientation.turnFor(WebpImageCompressor.orientationOf(file.absolutePath)))
        of(turned).also {
            // The turn may hand back the same bitmap, and recycling it only once avoids a double
            // recycle.
            if (turned !== decoded) turned.recycle()
            decoded.recycle()
        }
    }.getOrNull()

    /** The encoded placeholder for an in-memory bitmap, or null when it cannot be encoded. */
    fun of(bitmap: Bitmap): String? = runCatching {
        val target = Blurhash.previewSize(bitmap.width, bitmap.height, ENCODED_EDGE)
        val scaled = bitmap.scaledTo(target)
        val grid = IntArray(target.width * target.height)
        scaled.getPixels(grid, 0, target.width, 0, 0, target.width, target.height)
        // The pixels are already copied into grid, and the caller's bitmap is never recycled here.
        if (scaled !== bitmap) scaled.recycle()
        Blurhash.encode(
            pixels = grid,
            width = target.width,
            height = target.height,
            componentsX = COMPONENTS_X,
            componentsY = COMPONENTS_Y,
        )
    }.getOrNull()
}
