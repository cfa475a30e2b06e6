/*
 * Adapts a per-tile content-type function into an index lookup over a fixed tile list.
 */
package de.quavilin.pikopop.feature.timeline

internal class GalleryGridContentTypeLookup(private val contentType: (MediaGalleryTile) -> Any?,private val items: List<MediaGalleryTile>) : Function1<Int, Any?>   {
        override
        fun invoke(index: Int)= contentType(items[index])
    }
