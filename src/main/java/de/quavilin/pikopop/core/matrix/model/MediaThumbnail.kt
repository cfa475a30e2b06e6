package de.quavilin.pikopop.core.matrix.model

/**
 * Media thumbnail dimensions.
 *
 * @property width Pixel width of the thumbnail image.
 * @property height Pixel height of the thumbnail image.
 */
data class MediaThumbnail(val width: Int, val height: Int)
