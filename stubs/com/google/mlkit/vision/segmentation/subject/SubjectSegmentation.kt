// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation),
// which no registry here serves. It holds only what MlKitBackgroundRemover calls. Instead of the
// model, the foreground confidence of a pixel is its colour distance from the picture's border
// colour: the border is taken for background, whatever differs from it for the subject.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.nio.FloatBuffer
import kotlin.math.sqrt

object SubjectSegmentation {
    fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = SubjectSegmenter(options)
}

class SubjectSegmenterOptions private constructor(val foregroundConfidenceMask: Boolean) {
    class Builder {
        private var mask = false

        fun enableForegroundConfidenceMask(): Builder = apply { mask = true }

        fun build(): SubjectSegmenterOptions = SubjectSegmenterOptions(mask)
    }
}

class SubjectSegmentationResult(val foregroundConfidenceMask: FloatBuffer?)

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : Closeable {
    fun process(image: InputImage): Task<SubjectSegmentationResult> {
        val bitmap = image.bitmapInternal ?: return Tasks.forException(IllegalArgumentException("no bitmap"))
        if (!options.foregroundConfidenceMask) return Tasks.forResult(SubjectSegmentationResult(null))
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val border = pixels.indices.filter { it % width == 0 || it % width == width - 1 || it < width || it >= pixels.size - width }
        val red = border.sumOf { Color.red(pixels[it]) }.toFloat() / border.size
        val green = border.sumOf { Color.green(pixels[it]) }.toFloat() / border.size
        val blue = border.sumOf { Color.blue(pixels[it]) }.toFloat() / border.size
        val mask = FloatBuffer.allocate(pixels.size)
        for (pixel in pixels) {
            val dr = Color.red(pixel) - red
            val dg = Color.green(pixel) - green
            val db = Color.blue(pixel) - blue
            val distance = sqrt(dr * dr + dg * dg + db * db)
            mask.put(if (Color.alpha(pixel) < 128) 0f else (distance / FULL_CONFIDENCE_DISTANCE).coerceIn(0f, 1f))
        }
        mask.rewind()
        return Tasks.forResult(SubjectSegmentationResult(mask))
    }

    override fun close() = Unit

    private companion object {
        /** A colour this far from the border colour (of 441 at most) counts as surely foreground. */
        const val FULL_CONFIDENCE_DISTANCE = 96f
    }
}
