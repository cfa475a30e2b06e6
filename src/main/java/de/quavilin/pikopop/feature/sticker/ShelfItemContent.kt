/*
 * Draws one entry of the sticker shelf's lazy list by picking a composable for the ShelfItem
 * variant found at the given index. Each variant reads only its own fields, plus the shared busy
 * flag from state for pack headers and callbacks for pack headers and sticker taps.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.media.StickerGridAnimation

/**
 * The per-item content of the shelf's lazy list.
 *
 * While [dialogOpen] is set no sticker row animates; otherwise [StickerGridAnimation] decides
 * per sticker, starting from the index held in [firstAnimated].
 */
class ShelfItemContent(
    private val items: List<ShelfItem>,
    private val state: StickerShelfUiState,
    private val callbacks: StickerShelfCallbacks,
    private val columns: Int,
    private val cell: Dp,
    private val dialogOpen: Boolean,
    private val firstAnimated: State<Int>,
) {
    /** Renders the item at [index]. */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws. The caller's item count must
        // match this list.
        when (val item = items[index]) {
            // Searching is matched by equality rather than a type check, so it is a single object.
            ShelfItem.Searching -> ShelfSearching()
            is ShelfItem.Heading -> ShelfLine(item.title)
            is ShelfItem.Note ->
                Text(
                    item.text,
                    modifier = Modifier.padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            is ShelfItem.PackHead -> PackHead(item.entry, item.installed, state.busy, callbacks)
            is ShelfItem.StickerRow -> {
                // The key is the State object, not its value. The lambda survives changes to the
                // first animated index and reads the current value each time it is called. When
                // dialogOpen is true, it returns false for every ordinal.
                val isStickerVisible = remember(dialogOpen, firstAnimated) {
                    { ordinal: Int ->
                        !dialogOpen && StickerGridAnimation.animates(ordinal, firstAnimated.value)
                    }
                }
                // The grid gets the visibility check per ordinal and forwards sticker taps to the
                // shared callbacks.
                PackStickerGrid(item, columns, cell, isStickerVisible, callbacks.onStickerOpened)
            }
            is ShelfItem.More -> CardSlice(RoundedCornerShape(0.dp)) {
                // The count comes straight from the item. Only ShelfTexts decides how it is
                // worded.
                Text(
                    ShelfTexts.more(item.count),
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            is ShelfItem.PackFoot -> CardSlice(
                RoundedCornerShape(bottomStart = CARD_RADIUS, bottomEnd = CARD_RADIUS),
            ) {
                // The divider sits in a slice rounded only at the bottom, which closes off the
                // pack's card.
                HorizontalDivider(
                    modifier = Modifier.padding(top = 16.dp),
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
            }
        }
    }
}
