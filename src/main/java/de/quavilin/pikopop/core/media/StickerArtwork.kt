package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The real [StickerRenderer]: decodes the picture, crops it, and optionally removes the background.
 *
 * When the remover returns no cut-out, the cropped picture is kept whole.
 */
public class StickerArtwork internal constructor(
    private val remover: BackgroundRemover,
    private val sdkInt: Int = Build.VERSION.SDK_INT,
) : StickerRenderer {
    /**
     * Looks at the chosen picture without decoding its pixels, and checks whether it is animated.
     */
    override fun source(path: String): StickerSource? {
        val file = File(path)
        // A missing or empty file gives no source before any decode is tried.
        if (!file.isFile || file.length() == 0L) return null
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        // Non-positive bounds mean BitmapFactory could not read the header, so the file is not
        // treated as a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        // The whole file is read into memory for the animation check.
        return StickerSource(path, options.outWidth, options.outHeight, StickerAnimation.of(file.readBytes()))
    }

    override suspend fun render(request: StickerArtworkRequest): Result<StickerArtworkResult> =
        withContext(Dispatchers.Default) {
            // An undecodable picture fails here with the UNDECODABLE message instead of throwing
            // out of render.
            runCatching {
                val edge = StickerCrop.outputEdge(request.crop)
                val cropped = requireNotNull(cropped(request)) { UNDECODABLE }

                val removalRequested = request.removeBackground
                var optionsOffered = BackgroundOptionRules.initial
                val subject =
                    if (removalRequested) {
                        val result = remover.cutOut(cropped)
                        // The offered options only change when removal was requested. Otherwise
                        // they stay at the initial set.
                        optionsOffered = BackgroundOptionRules.after(result)
                        if (result is BackgroundRemoval.CutOut) result.bitmap else cropped
                    } else {
                        cropped
                    }
                // Transparency is judged on the final subject, so an uncut picture that already
                // has alpha still qualifies for the keyline.
                val transparent = hasTransparency(subject)

                // The keyline only makes sense around a carved subject.
                val finished =
                    if (request.keyline && transparent) {
                        withKeyline(subject)
                    } else {
                        subject
                    }

                val scaled =
                    if (finished.width != edge) {
                        // The crop is cut square, so the width alone decides whether to scale.
                        Bitmap.createScaledBitmap(finished, edge, edge, true)
                    } else {
                        finished
                    }
                val encoding = StickerEncoding.formatFor(sdkInt)
                StickerArtworkResult(
                    encoded(scaled, encoding),
                    edge,
                    encoding.mimeType,
                    transparent,
                    optionsOffered,
                )
            }
        }

    /**
     * Decodes only what the crop needs, so a 4000px screenshot never becomes a 4000px bitmap.
     */
    private fun cropped(request: StickerArtworkRequest): Bitmap? {
        val edge = StickerCrop.outputEdge(request.crop)
        val probe = BitmapFactory.Options().apply { inSampleSize = sampleSize(request.crop.size, edge) }
        val decoded = BitmapFactory.decodeFile(request.source.path, probe) ?: return null

        // The crop was worked out against the full-size picture; bring it down by the same factor.
        val sample = probe.inSampleSize
        // Integer division rounds down. A left edge of 1001 at sample 4 becomes 250, clamped
        // inside the decoded bitmap.
        val left = (request.crop.left / sample).coerceIn(0, (decoded.width - 1).coerceAtLeast(0))
        val top = (request.crop.top / sample).coerceIn(0, (decoded.height - 1).coerceAtLeast(0))
        // The size is shrunk to fit the decoded bitmap and is never below 1, so createBitmap
        // always gets a positive square.
        val size =
            (request.crop.size / sample).coerceAtMost(minOf(decoded.width - left, decoded.height - top)).coerceAtLeast(1)

        val cut = Bitmap.createBitmap(decoded, left, top, size, size)
        // The copy is mutable ARGB_8888. If copying fails, the cut is returned as it is.
        return cut.copy(Bitmap.Config.ARGB_8888, true) ?: cut
    }

    /**
     * Walks the quality ladder toward the byte budget.
     */
    private fun encoded(bitmap: Bitmap, encoding: ChosenEncoding): ByteArray {
        val format = compressFormat(encoding.choice)
        for (quality in StickerEncoding.QUALITY_LADDER) {
            val bytes = compress(bitmap, format, quality)
            // 262,144 bytes is 256 KiB.
            if (bytes.size <= StickerLimits.SIZE_BUDGET) return bytes
        }
        // Even the last rung was too big: hand it back rather than fail.
        return compress(bitmap, format, StickerEncoding.QUALITY_LADDER.last())
    }

    private fun compress(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
    ): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(format, quality, out)
        return out.toByteArray()
    }

    /**
     * A white rim under the subject, tracing its silhouette.
     *
     * The subject is stamped in white at twenty-four offsets around a circle, then drawn on top.
     */
    private fun withKeyline(subject: Bitmap): Bitmap {
        // The reach scales with the subject: 1024 px gives 24, and 20 px gives 0, which is raised
        // to 1.
        val reach = (KEYLINE_PIXELS * subject.width / 512).coerceAtLeast(1)
        val ringed = Bitmap.createBitmap(subject.width, subject.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(ringed)

        val paint =
            Paint().apply {
                // SRC_IN keeps the subject's alpha but paints every pixel white, so each stamp is
                // a white silhouette.
                colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            }
        var angle = 0
        // Steps of 15 degrees give 24 stamps, each offset rounded to whole pixels.
        while (angle < 360) {
            val radians = Math.toRadians(angle.toDouble())
            canvas.drawBitmap(
                subject,
                (cos(radians) * reach).roundToInt().toFloat(),
                (sin(radians) * reach).roundToInt().toFloat(),
                paint,
            )
            angle += KEYLINE_STEP_DEGREES
        }
        // The unfiltered subject goes last, so it covers the white stamps.
        canvas.drawBitmap(subject, 0f, 0f, null)
        return ringed
    }

    private companion object {
        /** Angle between the offsets of the keyline stamp. */
        const val KEYLINE_STEP_DEGREES: Int = 15

        /** Only every seventh pixel is checked for transparency. */
        const val TRANSPARENCY_STRIDE: Int = 7

        /** The largest power-of-two division that still covers the output edge. */
        fun sampleSize(
            cropSize: Int,
            targetEdge: Int,
        ): Int {
            var size = 1
            // A 4000 px crop toward a 512 edge gives 4, since 4000/8 = 500 falls below 512. A crop
            // smaller than the edge gives 1.
            while (cropSize / (size * 2) >= targetEdge) size *= 2
            return size
        }

        /**
         * Whether the bitmap has a pixel that is not fully opaque, sampled every
         * [TRANSPARENCY_STRIDE] pixels.
         */
        fun hasTransparency(bitmap: Bitmap): Boolean {
            if (!bitmap.hasAlpha()) return false
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            var i = 0
            while (i < pixels.size) {
                // Only every seventh pixel is read, so a lone transparent pixel between samples is
                // not seen.
                if (Color.alpha(pixels[i]) < 255) return true
                i += TRANSPARENCY_STRIDE
            }
            return false
        }

        fun compressFormat(choice: CompressChoice): Bitmap.CompressFormat =
            when (choice) {
                CompressChoice.WebpLegacy -> Bitmap.CompressFormat.WEBP
                CompressChoice.WebpLossy ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Bitmap.CompressFormat.WEBP_LOSSY
                    } else {
                        @Suppress("DEPRECATION")
                        Bitmap.CompressFormat.WEBP
                    }
            }
    }
}
