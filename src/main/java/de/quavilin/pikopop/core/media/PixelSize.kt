package de.quavilin.pikopop.core.media

/** A width and height in pixels. */
data class PixelSize(val width: Int, val height: Int) {
    val longEdge: Int get() = maxOf(width, height)
}
