/*
 * Turns a picked image Uri into a square WebP avatar whose bytes are passed through MediaScrub.
 * stage runs on the IO dispatcher and reports every failure as a Result rather than a thrown
 * exception. The image flows from copied, which stages the stream in a cache file, to encoded,
 * which decodes, orients, crops, scales and compresses it.
 */
package de.quavilin.pikopop.core.media

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import java.io.ByteArrayOutputStream
import java.io.File

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal const val AVATAR_DIRECTORY: String = "profilbild"

object AvatarImageFactory {

    suspend fun stage(
        resolver: ContentResolver,
        source: Uri,
        cacheDirectory: File,
        sdkInt: Int = Build.VERSION.SDK_INT,
    ): Result<AvatarImage> =
        withContext(Dispatchers.IO) {
            // If copying throws, the result is a failure at once and there is no staged file to
            // delete.
            runCatching { copied(resolver, source, cacheDirectory) }.fold(
                onSuccess = { picked ->
                    // The staged copy is removed whether encoding succeeds or not.
                    try {
                        runCatching { encoded(picked, sdkInt) }
                    } finally {
                        picked.delete()
                    }
                },
                onFailure = { Result.failure(it) },
            )
        }

    internal fun copied(resolver: ContentResolver, source: Uri, cacheDirectory: File): File {
        val directory = File(cacheDirectory, AVATAR_DIRECTORY).apply { mkdirs() }
        // The staged file name comes from the current millisecond time.
        val target = File(directory, "${System.currentTimeMillis()}-gewaehlt")
        // A null stream from the resolver is reported as unreadable.
        resolver.openInputStream(source)?.use { input ->
            target.outputStream().use { output -> input.copyTo(output) }
        } ?: throw IllegalArgumentException(AvatarTexts.UNREADABLE)
        return target
    }

    internal fun encoded(picked: File, sdkInt: Int): AvatarImage {
        // A missing or zero-length file is rejected before any decoding.
        if (!picked.isFile || picked.length() <= 0L) {
            throw IllegalArgumentException(AvatarTexts.UNREADABLE)
        }
        // A bounds-only decode reads the width and height without allocating pixels, and they are
        // -1 when the decode fails.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picked.absolutePath, bounds)
        val crop = AvatarEncoding.squareOf(bounds.outWidth, bounds.outHeight)
            ?: throw IllegalArgumentException(AvatarTexts.UNREADABLE)
        val output = AvatarEncoding.outputEdge(crop.size)
        val decoding = BitmapFactory.Options().apply {
            // The sample size comes from the crop edge and the target edge, so a large picture is
            // downsampled while decoding instead of afterwards.
            inSampleSize = AvatarEncoding.sampleSize(crop.size, output)
        }
        val decoded = BitmapFactory.decodeFile(picked.absolutePath, decoding)
            ?: throw IllegalArgumentException(AvatarTexts.UNREADABLE)
        // Rotation happens before cropping, so the square is taken from the upright image.
        val oriented = ExifOrientation.turnFor(WebpImageCompressor.orientationOf(picked.absolutePath))
        val turned = decoded.turnedBy(oriented)
        // The square is planned again on the decoded bitmap, because subsampling and rotation
        // change its dimensions.
        val square = centreSquare(turned)
        // Rescaling is skipped when the square already matches the output edge.
        val fitted = if (square.width == output) {
            square
        } else {
            Bitmap.createScaledBitmap(square, output, output, true)
        }
        val bytes = webpBytes(fitted, sdkInt)
        fitted.recycle()
        // A null result from MediaScrub fails the whole encode.
        val clean = MediaScrub.image(bytes)
            ?: throw IllegalArgumentException("Aus diesem Bildformat lassen sich die Metadaten nicht entfernen")
        return AvatarImage(clean, output, "image/webp")
    }

    private fun centreSquare(bitmap: Bitmap): Bitmap {
        val plan = AvatarEncoding.squareOf(bitmap.width, bitmap.height) ?: return bitmap
        if (plan.size == bitmap.width && plan.size == bitmap.height) return bitmap
        return Bitmap.createBitmap(bitmap, plan.left, plan.top, plan.size, plan.size)
    }

    /**
     * Each quality in the ladder is tried in order, and the first result within SIZE_BUDGET wins.
     * If none fits, the last quality is used, so the output may exceed the budget.
     */
    private fun webpBytes(bitmap: Bitmap, sdkInt: Int): ByteArray {
        val format = compressFormat(WebpFormat.choiceFor(sdkInt))
        for (quality in AvatarEncoding.QUALITY_LADDER) {
            val bytes = compress(bitmap, format, quality)
            if (bytes.size <= AvatarEncoding.SIZE_BUDGET) return bytes
        }
        return compress(bitmap, format, AvatarEncoding.QUALITY_LADDER.last())
    }

    private fun compress(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()

    private fun compressFormat(choice: CompressChoice): Bitmap.CompressFormat =
        when (choice) {
            CompressChoice.WebpLegacy -> Bitmap.CompressFormat.WEBP
            // WEBP_LOSSY exists only from API 30, so older devices get the legacy WEBP format.
            CompressChoice.WebpLossy ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSY
                } else {
                    Bitmap.CompressFormat.WEBP
                }
        }
}
