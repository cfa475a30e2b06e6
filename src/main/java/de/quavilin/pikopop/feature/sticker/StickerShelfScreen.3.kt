/*
 * Shows the sticker shelf as a lazy grid of cards, one per entry in the UI state, and sends every
 * user action out through the shared StickerShelfCallbacks object instead of changing state here.
 * ShelfList picks a column count from the available width and builds one ShelfCard per sticker.
 * Each card shows the sticker image and its label, and taps on the card and on its delete icon go
 * to separate callbacks. A separate dialog button sends the delete-dismissed callback.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
private fun ShelfList(
    state: StickerShelfUiState,
    callbacks: StickerShelfCallbacks,
) {
    // The column count is derived once from the available width — the
    // grid has to know how many cells a row holds before it lays out.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The comparison is >=, so a width exactly equal to TABLET_MIN_WIDTH already gets the
        // tablet column count.
        val columnCount = if (maxWidth >= TABLET_MIN_WIDTH) TABLET_COLUMN_COUNT else PHONE_COLUMN_COUNT

        // LIST_GUTTER serves as both the outer padding and the spacing between cells, so the gap
        // at the grid's edge matches the gap between cards.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
            contentPadding = PaddingValues(LIST_GUTTER),
            verticalArrangement = Arrangement.spacedBy(LIST_GUTTER),
            horizontalArrangement = Arrangement.spacedBy(LIST_GUTTER),
            modifier = Modifier.fillMaxSize(),
        ) {
            // Keying by filename keeps each item's state tied to its sticker when the list changes
            // order. Lazy grid keys must be unique, so two entries with the same filename would
            // fail.
            items(items = state.stickers, key = { it.filename }) { entry ->
                ShelfCard(
                    entry = entry,
                    callbacks = callbacks,
                )
            }
        }
    }
}

@Composable
private fun ShelfCard(
    entry: StickerShelfEntry,
    callbacks: StickerShelfCallbacks,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { callbacks.onStickerPreviewRequested(entry) })
            .semantics { onClick { callbacks.onStickerPreviewRequested(entry); true } },
    ) {
        Column(Modifier.padding(12.dp)) {
            AsyncImage(
                model = entry.uri,
                contentDescription = entry.label ?: entry.filename,
                modifier = Modifier
                    .fillMaxWidth()
                    .size(120.dp),
            )

            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = entry.label ?: entry.filename,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )

                // The button's own click handler takes the tap, so tapping the icon requests
                // deletion and doesn't also open the preview.
                IconButton(
                    onClick = { callbacks.onStickerDeleteRequested(entry) },
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = stringResource(R.string.sticker_shelf_delete_sticker),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}


@Composable
private fun stickerDeleteDialogButton(callbacks: StickerShelfCallbacks) {
    TextButton(onClick = callbacks.onStickerDeleteDismissed) { stickerDeleteLabel() }
}

private val LIST_GUTTER = 16.dp
