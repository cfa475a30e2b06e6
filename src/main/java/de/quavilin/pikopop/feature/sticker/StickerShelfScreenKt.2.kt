package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoSquircle

/**
 * Lays out one row's stickers in a wrapping grid of at most maxPerRow tiles. isSelected is asked
 * with the sticker's ordinal, not its position in the list.
 */
@Composable
private fun PackStickerGrid(
    row: ShelfItem.StickerRow,
    cell: Dp,
    maxPerRow: Int,
    isSelected: (Int) -> Boolean,
    onOpen: (String) -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        maxItemsInEachRow = maxPerRow,
    ) {
        row.stickers.forEachIndexed { index, sticker ->
            // Stickers without a matching ordinal never animate.
            val ordinal = row.ordinals.getOrNull(index)
            // Tap and long press both open the sticker by its key.
            StickerTile(
                sticker = sticker,
                cell = cell,
                animate = ordinal != null && isSelected(ordinal),
                modifier = Modifier.combinedClickable(
                    onClickLabel = "Sticker öffnen",
                    onLongClickLabel = "Sticker öffnen",
                    onLongClick = { onOpen(sticker.key) },
                    onClick = { onOpen(sticker.key) },
                ),
            )
        }
    }
}

@Composable
private fun StickerTile(
    sticker: ShelfSticker,
    cell: Dp,
    animate: Boolean,
    modifier: Modifier,
) {
    // Clipping before the passed-in click modifier keeps its ripple inside the small rounded
    // shape. Alpha comes last, so a hidden sticker dims both its artwork and its label.
    Column(
        modifier = Modifier
            .width(cell)
            .clip(MaterialTheme.shapes.small)
            .then(modifier)
            .alpha(if (sticker.hidden) 0.4f else 1f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(cell)
                .clip(PikoSquircle)
                .background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.Center,
        ) {
            StickerArtwork(
                sticker = sticker,
                animate = animate,
                modifier = Modifier.fillMaxSize().padding(4.dp),
            )
        }
        // Hidden stickers show a placeholder label instead of the shortcode. A single line with
        // ellipsis keeps every tile the same height.
        Text(
            text = if (sticker.hidden) "versteckt" else sticker.shortcode,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
        )
    }
}
