/*
 * Adapts a per-tile span function into the scope-and-index form a lazy grid asks for, resolving
 * the index against the fixed tile list.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class GalleryGridSpanLookup(private val span: (LazyGridItemSpanScope, MediaGalleryTile) -> GridItemSpan,private val items: List<MediaGalleryTile>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan>   {
        override
        fun invoke(scope: LazyGridItemSpanScope, index: Int)=
            span(scope, items[index])
    }
