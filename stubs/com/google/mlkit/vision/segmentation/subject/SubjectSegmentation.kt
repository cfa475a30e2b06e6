// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation),
// which no registry here serves. It holds only the members that core/media/MlKitBackgroundRemover calls.
// Instead of the on-device model, the foreground confidence of each pixel is worked out from the image
// itself: how far its colour lies from the mean colour of the image's border.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.nio.FloatBuffer
import kotlin.math.sqrt

object SubjectSegmentation {
    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = SubjectSegmenter(options)
}

class SubjectSegmenterOptions private constructor(val foregroundConfidenceMask: Boolean) {
    class Builder {
        private var foregroundConfidenceMask = false

        fun enableForegroundConfidenceMask(): Builder = apply { foregroundConfidenceMask = true }

        fun build(): SubjectSegmenterOptions = SubjectSegmenterOptions(foregroundConfidenceMask)
    }
}

class SubjectSegmentationResult(val foregroundConfidenceMask: FloatBuffer?)

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : AutoCloseable {

    fun process(image: InputImage): Task<SubjectSegmentationResult> {
        val bitmap = image.bitmapInternal
            ?: return Tasks.forException(IllegalArgumentException("Only bitmap input is segmented"))
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val mask = if (options.foregroundConfidenceMask) confidences(pixels, width, height) else null
        return Tasks.forResult(SubjectSegmentationResult(mask))
    }

    override fun close() = Unit

    /** 0 at the border colour, rising to 1 at [FULL_DISTANCE]; transparent pixels count as background. */
    private fun confidences(pixels: IntArray, width: Int, height: Int): FloatBuffer {
        val border = pixels.indices.filter { i ->
            val x = i % width
            val y = i / width
            x == 0 || y == 0 || x == width - 1 || y == height - 1
        }
        val red = border.sumOf { Color.red(pixels[it]) }.toFloat() / border.size
        val green = border.sumOf { Color.green(pixels[it]) }.toFloat() / border.size
        val blue = border.sumOf { Color.blue(pixels[it]) }.toFloat() / border.size
        val mask = FloatBuffer.allocate(pixels.size)
        for (pixel in pixels) {
            val dr = Color.red(pixel) - red
            val dg = Color.green(pixel) - green
            val db = Color.blue(pixel) - blue
            val distance = sqrt(dr * dr + dg * dg + db * db)
            mask.put((distance / FULL_DISTANCE).coerceAtMost(1f) * Color.alpha(pixel) / 255f)
        }
        mask.rewind()
        return mask
    }

    private companion object {
        /** Colour distance (RGB, 0..441) at which a pixel is surely the subject. */
        const val FULL_DISTANCE = 96f
    }
}
