/*
 * Draws the sticker shelf as a lazy column of card slices. The width left after the list gutters
 * and the card padding sets the grid's column count and a cell size in whole pixels. The UI state
 * and the column count are turned into shelf items, and those items are kept until either input
 * changes. Each item is drawn as a banner, a sticker grid or a fact row according to its type, and
 * the fact row whose ordinal matches the topmost visible item is highlighted.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import java.util.Locale

/** Side gutter of the shelf list. */
private val LIST_GUTTER = 16.dp

/** Horizontal padding inside a card slice. */
val CARD_PADDING = 10.dp

/**
 * The shelf list. [BoxWithConstraints] measures the container, so the grid
 * column count and cell size follow the width actually available to the
 * cards.
 */
@Composable
private fun ShelfList(
    state: StickerShelfUiState,
    callbacks: StickerShelfCallbacks,
) {
    BoxWithConstraints {
        // Width left for the grid: with a maxWidth of 360dp this is 360 - 2*16 - 2*10 = 308dp.
        val cardInner = maxWidth - LIST_GUTTER * 2 - CARD_PADDING * 2
        val columns = ShelfGrid.columns(cardInner)
        // Cell size is computed in whole pixels, then converted back to dp.
        val density = LocalDensity.current
        // The 8dp gap is rounded to pixels first, so the cell size is derived from the same
        // whole-pixel gap.
        val gapPx = with(density) { 8.dp.roundToPx() }
        // The inner width in pixels, the column count and the pixel gap go into ShelfGrid.cellPx,
        // and the result is converted back to dp for CardGrid.
        val cellDp =
            with(density) { ShelfGrid.cellPx(cardInner.roundToPx(), columns, gapPx).toDp() }
        val items =
            remember(state, columns) { ShelfItems.of(state, columns) }
        val listState = rememberLazyListState()
        val firstOrdinal by
            remember(items) {
                // derivedStateOf reads the scroll index but recomposes readers only when the
                // computed ordinal changes, not on every index change during scrolling.
                derivedStateOf {
                    ShelfItems.firstVisibleOrdinal(items, listState.firstVisibleItemIndex)
                }
            }
        // True when either an opened sticker or a delete target is present.
        val selected =
            state.openedSticker != null || state.deleteTarget != null

        LazyColumn(
            modifier = Modifier.fillMaxSize().semantics { testTag = "sticker-regal" },
            state = listState,
            contentPadding =
                PaddingValues(
                    start = LIST_GUTTER,
                    end = LIST_GUTTER,
                    bottom = 96.dp,
                ),
        ) {
            // Stable keys let the list keep item state and scroll position when items shift. The
            // class-based content type means compositions are reused only between items of the
            // same kind.
            items(
                items,
                key = { it.key },
                contentType = { it::class },
            ) { item ->
                when (item) {
                    is ShelfItem.Card ->
                        CardSlice(crooked(item.place)) {
                            CardGrid(
                                card = item,
                                columns = columns,
                                cellSize = cellDp,
                                // Tiles stay inert while a sticker or a delete prompt is open.
                                enabled = !selected,
                                onStickerClick = { sticker -> callbacks.onStickerClick(sticker) },
                            )
                        }
                    is ShelfItem.CardHead ->
                        CardSlice(crooked(item.place)) {
                            PackBanner(
                                title = item.occupant.name,
                                color = item.occupant.dominantColor,
                                onDelete = { callbacks.onPackDelete(item.occupant) },
                            )
                        }
                    is ShelfItem.CardTail ->
                        CardSlice(crooked(item.place)) {
                            // Only the fact row whose ordinal equals firstOrdinal is highlighted,
                            // and this updates as the list scrolls.
                            CardFact(
                                item = item,
                                highlighted = item.ordinal == firstOrdinal,
                                searching = state.searching,
                            )
                        }
                    else -> Unit
                }
            }
        }
    }
}
