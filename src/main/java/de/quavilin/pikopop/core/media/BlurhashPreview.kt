package de.quavilin.pikopop.core.media

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** Renders a blurhash as a small preview bitmap. */
object BlurhashPreview {

    /** Long edge of the preview bitmap, in pixels. */
    const val LONG_EDGE = 16

    /** Most components per direction decoded for the preview. */
    const val COMPONENT_CAP = 3

    /** Null when [blurhash] is missing, blank or cannot be decoded. */
    fun of(blurhash: String?, width: Int?, height: Int?): ImageBitmap? {
        // A blank hash counts as missing instead of reaching the decoder.
        val hash = blurhash?.takeIf(String::isNotBlank) ?: return null
        val size = Blurhash.previewSize(width, height, LONG_EDGE)
        // At most 3×3 components means at most nine cosine terms per pixel.
        val pixels = Blurhash.decode(
            hash,
            size.width,
            size.height,
            maxComponents = COMPONENT_CAP,
        ) ?: return null
        // Every decoded pixel has full alpha, matching ARGB_8888.
        return Bitmap
            .createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888)
            .asImageBitmap()
    }
}
