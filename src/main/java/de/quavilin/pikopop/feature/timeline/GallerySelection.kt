package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo

/**
 * The images and videos picked from the gallery, ready to be sent.
 */
data class GallerySelection(
    val images: List<OutgoingImage> = emptyList(),
    val videos: List<OutgoingVideo> = emptyList(),
) {
    /**
     * True when at least one image or video is picked; either list alone is enough.
     */
    val isNotEmpty: Boolean get() = images.isNotEmpty() || videos.isNotEmpty()
}
