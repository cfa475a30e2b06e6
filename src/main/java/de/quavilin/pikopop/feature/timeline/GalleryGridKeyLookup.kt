/*
 * Adapts a per-tile key function into an index lookup over a fixed tile list.
 */
package de.quavilin.pikopop.feature.timeline

internal class GalleryGridKeyLookup(private val key: (MediaGalleryTile) -> Any?,private val items: List<MediaGalleryTile>) : Function1<Int, Any?>   {
        override
        fun invoke(index: Int)= key(items[index])
    }
