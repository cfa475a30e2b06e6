package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.Color
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import java.nio.Buffer
import java.nio.FloatBuffer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Removes the background of a photo with ML Kit's on-device subject segmenter,
 * using only its foreground confidence mask.
 *
 * [stable]: the class holds no state; a segmenter is created and closed on
 * every call rather than held.
 */
class MlKitBackgroundRemover : BackgroundRemover {

    /**
     * Errors thrown while creating the segmenter, running it or building the result all end here,
     * so a call never throws to its caller; only the caller's own cancellation passes through.
     */
    override suspend fun cutOut(bitmap: Bitmap): BackgroundRemoval = try {
        segment(bitmap)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Any failure of the segmenter is reported as the feature being unavailable.
        BackgroundRemoval.Unavailable("Hintergrund entfernen ist auf diesem Ger\u00e4t nicht verf\u00fcgbar")
    }

    private suspend fun segment(bitmap: Bitmap): BackgroundRemoval {
        val segmenter = SubjectSegmentation.getClient(
            SubjectSegmenterOptions.Builder().enableForegroundConfidenceMask().build(),
        )
        return try {
            // The listeners bridge the segmenter's task into this coroutine; a successful result
            // whose mask is null is also reported as NotReady below.
            val mask = suspendCancellableCoroutine<FloatBuffer?> { continuation ->
                segmenter
                    .process(InputImage.fromBitmap(bitmap, 0))
                    .addOnSuccessListener { continuation.resume(it.foregroundConfidenceMask) }
                    // A failed segmentation yields no mask, which is reported
                    // as the model not being ready.
                    .addOnFailureListener { continuation.resume(null) }
            }
            mask?.let { applyMask(bitmap, it) }
                ?: BackgroundRemoval.NotReady("Das Modell ist noch nicht da \u2014 gleich nochmal versuchen")
        } finally {
            runCatching { segmenter.close() }
        }
    }

    /**
     * A mask smaller than the photo is treated as the model not being ready yet.
     */
    private fun applyMask(bitmap: Bitmap, mask: FloatBuffer): BackgroundRemoval {
        val width = bitmap.width
        val height = bitmap.height
        // The mask holds one confidence per pixel, row by row, and is read by pixel index below; a
        // 1000x800 photo needs at least 800,000 floats.
        if (mask.capacity() < width * height) {
            return BackgroundRemoval.NotReady("Das Modell ist noch nicht da \u2014 gleich nochmal versuchen")
        }
        val pixels = IntArray(width * height)
        // The stride equals the width, so pixels[i] and mask[i] refer to the same pixel.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        (mask as Buffer).rewind()

        // Counts the pixels kept as foreground; a 1000x800 photo needs at least 8,000 of them, or
        // NoSubject is returned.
        var kept = 0
        for (i in pixels.indices) {
            // A confidence of exactly the floor is kept as foreground.
            if (mask.get(i) < CONFIDENCE_FLOOR) {
                pixels[i] = Color.TRANSPARENT
            } else {
                kept++
            }
        }
        // Too few kept pixels means the model found no subject in the photo.
        if (kept * SUBJECT_FLOOR_DENOMINATOR < pixels.size) return BackgroundRemoval.NoSubject

        // The result is a new bitmap; the input bitmap is only read, never written.
        return BackgroundRemoval.CutOut(
            // ARGB_8888 so the removed background stays transparent.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, width, 0, 0, width, height)
            },
        )
    }

    private companion object {
        /** Mask confidence below which a pixel counts as background. */
        const val CONFIDENCE_FLOOR = 0.5f

        /** Below a hundredth of the photo there is no subject in it. */
        const val SUBJECT_FLOOR_DENOMINATOR = 100
    }
}
