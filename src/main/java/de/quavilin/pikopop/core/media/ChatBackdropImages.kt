/*
 * Loads a chat background image from a file and blurs it off the main thread. Only the latest
 * rendering is kept, keyed by path and blur radius. On a miss, rendered decodes the file, scales
 * it to the blur canvas, softens the pixels and caches the result. Missing files and failures
 * yield null, and forget drops the cache.
 */
package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ChatBackdropImages {
    /**
     * Volatile makes a rendering stored on the Default dispatcher visible to callers of cached on
     * other threads.
     */
    @Volatile private var last: Rendering? = null

    fun cached(path: String, blur: Float): ImageBitmap? =
        last?.takeIf { it.path == path && it.radius == ChatBackgroundSizing.radiusFor(blur) }
            ?.image

    suspend fun rendered(path: String, blur: Float): ImageBitmap? = withContext(Dispatchers.Default) {
        // Exceptions from decoding or blurring become null and leave the cache unchanged.
        cached(path, blur) ?: runCatching { render(path, ChatBackgroundSizing.radiusFor(blur)) }
            .getOrNull()
            ?.also { last = Rendering(path, ChatBackgroundSizing.radiusFor(blur), it) }
    }

    fun forget() {
        last = null
    }

    private data class Rendering(val path: String, val radius: Int, val image: ImageBitmap)

    private fun render(path: String, radius: Int): ImageBitmap? {
        if (!File(path).isFile) return null
        val source = BitmapFactory.decodeFile(path) ?: return null
        /**
         * A zero radius skips scaling and blurring entirely.
         */
        if (radius == 0) return source.asImageBitmap()

        val canvas = ChatBackgroundSizing.blurCanvas(PixelSize(source.width, source.height), radius)
        val bitmap = Bitmap.createScaledBitmap(source, canvas.width, canvas.height, true)
            .also { if (it !== source) source.recycle() }
        val pixels = IntArray(canvas.width * canvas.height)
        bitmap.getPixels(pixels, 0, canvas.width, 0, 0, canvas.width, canvas.height)
        val blurred = ChatBackgroundBlur.softened(pixels, canvas.width, canvas.height, radius)
        val output = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        output.setPixels(blurred, 0, canvas.width, 0, 0, canvas.width, canvas.height)
        bitmap.recycle()
        return output.asImageBitmap()
    }
}
