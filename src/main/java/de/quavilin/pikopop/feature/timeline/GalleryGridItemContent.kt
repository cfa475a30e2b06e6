package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Draws the tile at a grid index and passes the same veil and callbacks to every tile. An index
 * outside items throws.
 */
internal class GalleryGridItemContent(private val items: List<MediaGalleryTile>,private val veil: MediaVeil,private val onImageOpened: (String) -> Unit,private val onVideoOpened: (MediaGalleryKind.Video) -> Unit,private val onMediaRevealed: (MediaGalleryTile) -> Unit)   {
        @Composable
        operator fun invoke(scope: LazyGridItemScope, index: Int)
             {
                        val tile = items[index]
                        GalleryTile(
                    tile = tile,
                    veil = this.veil,
                    onImageOpened = this.onImageOpened,
                    onVideoOpened = this.onVideoOpened,
                    onMediaRevealed = this.onMediaRevealed,
                )
            }
    }
