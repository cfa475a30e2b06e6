/*
 * Renders one lazy-grid cell by looking up the tile at the given index and passing it to
 * GalleryTile with the shared veil and the open and reveal callbacks.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import de.quavilin.pikopop.core.matrix.model.MessageContent

internal class GalleryGridItemContent(private val items: List<MediaGalleryTile>,private val veil: MediaVeil,private val onImageOpened: (MessageContent.Image) -> Unit,private val onVideoOpened: (MessageContent.Video) -> Unit,private val onMediaRevealed: (String) -> Unit)   {
        @Composable
        operator fun invoke(scope: LazyGridItemScope, index: Int)
             {
                        // The grid scope is unused, and the index must lie within items or the
                        // list access throws IndexOutOfBoundsException.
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
