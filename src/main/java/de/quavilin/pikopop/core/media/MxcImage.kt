package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail

/**
 * An image addressed by the Matrix content it lives in, optionally requested
 * as a thumbnail of a given size.
 */
data class MxcImage(
    val ref: MediaRef,
    val thumbnail: MediaThumbnail? = null,
) {
    /**
     * The mxc URI, suffixed with the thumbnail's size when one is requested;
     * null when the URI is blank.
     */
    val cacheKey: String?
        get() = ref.mxcUri.takeIf { it.isNotBlank() }?.let { uri ->
            when (val t = thumbnail) {
                // Without a thumbnail the key is the bare URI. Each thumbnail size gets its own
                // key, such as the URI plus "#320x240", so it never shares an entry with the full
                // image.
                null -> uri
                else -> "$uri#${t.width}x${t.height}"
            }
        }
}
