/*
 * Produces a deliberately unrecognisable JPEG thumbnail or video poster from a picture file.
 * First, destroyed decodes the file at a reduced sample size and turns it by the orientation read
 * from the file. It then shrinks the image to the preview size for DESTROYED_EDGE and scales it
 * back up to the size for ENCODED_EDGE. Finally, writtenBeside stores the result next to the
 * source. Any failure along the way, including a thrown exception, yields null, and the public
 * methods wrap a success in the matching outgoing model with its dimensions and file length.
 */
package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingImageThumbnail
import de.quavilin.pikopop.core.matrix.model.OutgoingVideoPoster

import java.io.File
import java.io.FileOutputStream

object VeilThumbnail {
    /** Edge the picture is shrunk to, destroying its detail. */
    const val DESTROYED_EDGE = 8

    /** Edge the shrunk picture is scaled back up to before it is written. */
    const val ENCODED_EDGE = 64

    /**
     * JPEG quality, on the 0–100 scale, that is passed to Bitmap.compress.
     */
    const val QUALITY = 70
    /**
     * Used as the reported fileName and as the suffix of the written file; for example, photo.png
     * gets photo-schleier.jpg in the same directory.
     */
    const val NAME = "schleier.jpg"

    /** Null when the original could not be destroyed. */
    fun of(image: OutgoingImage): OutgoingImageThumbnail? =
        destroyed(File(image.filePath))?.let { picture ->
            OutgoingImageThumbnail(
                filePath = picture.file.absolutePath,
                fileName = NAME,
                mimeType = OutgoingMediaKind.Image.defaultMimeType,
                width = picture.width,
                height = picture.height,
                sizeBytes = picture.file.length(),
            )
        }

    /** Null when the frame could not be destroyed. */
    fun posterOf(poster: OutgoingVideoPoster): OutgoingVideoPoster? =
        destroyed(File(poster.filePath))?.let { picture ->
            OutgoingVideoPoster(
                filePath = picture.file.absolutePath,
                fileName = NAME,
                mimeType = OutgoingMediaKind.Image.defaultMimeType,
                width = picture.width,
                height = picture.height,
                sizeBytes = picture.file.length(),
            )
        }

    private fun destroyed(picture: File): DestroyedPicture? =
        runCatching {
            // A bounds-only decode reads the width and height without allocating pixels. An
            // unreadable file leaves them non-positive, and the method ends with null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(picture.absolutePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@runCatching null

            val sample =
                BitmapFactory.Options().apply {
                    // The sample size is chosen from the longer edge so that the full decode stays
                    // small; the detail lost this way would be destroyed anyway.
                    inSampleSize = ImageBlurhash.sampleSizeFor(maxOf(bounds.outWidth, bounds.outHeight))
                }
            val fetched = BitmapFactory.decodeFile(picture.absolutePath, sample) ?: return@runCatching null

            val upright =
                fetched.turnedBy(
                    ExifOrientation.turnFor(WebpImageCompressor.orientationOf(picture.absolutePath)),
                )
            // Both target sizes are derived from the upright dimensions, so the aspect ratio
            // follows the turned picture rather than the raw decode.
            val small = upright.scaledTo(Blurhash.previewSize(upright.width, upright.height, DESTROYED_EDGE))
            val destroyed = small.scaledTo(Blurhash.previewSize(upright.width, upright.height, ENCODED_EDGE))

            // This runs after the write, and each intermediate is recycled only when it is a
            // distinct object. turnedBy and scaledTo may return their input, so a shared bitmap
            // must not be recycled twice.
            writtenBeside(destroyed, picture).also {
                if (destroyed !== small) destroyed.recycle()
                if (small !== upright) small.recycle()
                if (upright !== fetched) upright.recycle()
                fetched.recycle()
            }
        }.getOrNull()

    private fun writtenBeside(
        bitmap: android.graphics.Bitmap,
        picture: File,
    ): DestroyedPicture? {
        // An existing file with this name is overwritten by FileOutputStream.
        val file = File(picture.parentFile, "${picture.nameWithoutExtension}-$NAME")
        val written =
            runCatching {
                FileOutputStream(file).use { stream ->
                    bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, QUALITY, stream)
                }
            }.getOrDefault(false)
        // compress returning false, an exception while writing, and an empty file all count as
        // failure.
        return if (written && file.length() > 0) {
            DestroyedPicture(file, bitmap.width, bitmap.height)
        } else {
            // Remove a failed or empty write.
            file.delete()
            null
        }
    }
}

/** A picture file together with its pixel dimensions. */
private data class DestroyedPicture(
    val file: File,
    val width: Int,
    val height: Int,
)
