package de.quavilin.pikopop.core.media

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.Options
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Makes a chat background out of a gallery photo: copied into the cache, turned upright by
 * its EXIF orientation, reduced to the size bounds of [ChatBackgroundSizing], and stored as
 * a JPEG inside the app's files.
 */
object ChatBackgroundPhotoFactory {

    /** The directory inside the app's files that holds the stored backgrounds. */
    fun directory(filesDirectory: File): File = File(filesDirectory, CHAT_BACKGROUND_DIRECTORY)

    /**
     * Any failure in copying or encoding comes back as a failed Result instead of a thrown
     * exception, and the work runs on the IO dispatcher.
     */
    suspend fun store(
        resolver: ContentResolver,
        source: Uri,
        filesDirectory: File,
        cacheDirectory: File,
    ): Result<File> = withContext(Dispatchers.IO) {
        runCatching { copied(resolver, source, cacheDirectory) }.mapCatching { picked ->
            try {
                encoded(picked, directory(filesDirectory))
            } finally {
                // The staging copy served its single purpose whatever the outcome.
                picked.delete()
            }
        }
    }

    /** Deletes stored backgrounds whose absolute path is not in [keep]. */
    suspend fun prune(filesDirectory: File, keep: Set<String>) {
        withContext(Dispatchers.IO) {
            // A missing directory lists as null and deletes nothing. Entries are matched by
            // absolute path, so keep must hold absolute paths.
            directory(filesDirectory).listFiles().orEmpty()
                .filter { it.absolutePath !in keep }
                .forEach(File::delete)
        }
    }

    /** Copies the picked image into the cache. */
    private fun copied(resolver: ContentResolver, source: Uri, cacheDirectory: File): File {
        // A null stream from the resolver becomes the unreadable error. If mkdirs fails, opening
        // the output stream throws.
        val copy = File(File(cacheDirectory, CHAT_BACKGROUND_DIRECTORY).apply { mkdirs() }, "${System.currentTimeMillis()}-gewaehlt")
        (resolver.openInputStream(source)?.use { input -> copy.outputStream().use { input.copyTo(it) } })
            ?: throw IllegalArgumentException(ChatBackgroundPhotoTexts.UNREADABLE)
        return copy
    }

    /**
     * Decodes the copy upright and downscaled to [ChatBackgroundSizing.target], then writes it
     * as JPEG into [directory].
     */
    private fun encoded(picked: File, directory: File): File {
        // A missing or empty copy is rejected before any decoding.
        if (!picked.isFile || picked.length() <= 0L) {
            throw IllegalArgumentException(ChatBackgroundPhotoTexts.UNREADABLE)
        }

        // This pass reads only the header. A failed decode leaves the edges non-positive.
        val bounds = Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picked.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IllegalArgumentException(ChatBackgroundPhotoTexts.UNREADABLE)
        }

        // The EXIF turn is applied to the bounds before sizing because a quarter turn swaps the
        // edges: 4000x3000 turned 90° becomes 3000x4000.
        val turn = ExifOrientation.turnFor(WebpImageCompressor.orientationOf(picked.absolutePath))
        val uprightSource = turn.applyTo(PixelSize(bounds.outWidth, bounds.outHeight))
        val target = ChatBackgroundSizing.target(uprightSource)

        val decoded = BitmapFactory.decodeFile(
            picked.absolutePath,
            Options().apply { inSampleSize = ChatBackgroundSizing.sampleSize(uprightSource, target) },
        ) ?: throw IllegalArgumentException(ChatBackgroundPhotoTexts.UNREADABLE)

        // The bitmap is turned before scaling because target was computed from the upright size.
        val background = decoded.turnedBy(turn).scaledTo(target)

        // Written to a partial file first, so only complete files carry the .jpg name.
        directory.mkdirs()
        val result = File(directory, "${System.currentTimeMillis()}.jpg")
        // Writing under this extra suffix keeps incomplete output from carrying the .jpg name.
        val partial = File(directory, "${result.name}.teil")
        val written = partial.outputStream().use { out ->
            background.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        }
        background.recycle()
        if (!written) {
            partial.delete()
            throw IllegalStateException(ChatBackgroundPhotoTexts.UNREADABLE)
        }

        // A failed rename is reported with the same message as an unreadable photo.
        if (!partial.renameTo(result)) {
            throw IllegalStateException(ChatBackgroundPhotoTexts.UNREADABLE)
        }
        return result
    }

    /**
     * Passed to Bitmap.compress, which accepts 0..100.
     */
    private const val JPEG_QUALITY = 90
}
