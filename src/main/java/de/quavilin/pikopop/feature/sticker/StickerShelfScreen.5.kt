package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Card insets, spacing between packs and card corner radius. */
internal val CARD_PADDING = 10.dp
private val CARD_SPACING = 12.dp
internal val CARD_RADIUS = 16.dp

/**
 * The pack's top card — pack cover, name, meta, notes, reorder buttons for installed packs and
 * the action row — drawn as a card slice with both upper corners rounded to [CARD_RADIUS].
 */
@Composable
internal fun PackHead(
    entry: ShelfEntry,
    installed: Boolean,
    busy: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    // The gap sits outside the card slice, so it separates packs instead of padding the card's own
    // background.
    Column(modifier = Modifier.padding(top = CARD_SPACING)) {
        // Only the upper corners are rounded. The lower corners fall back to square, so whatever
        // follows can continue the same card.
        CardSlice(
            RoundedCornerShape(
                topStart = CARD_RADIUS,
                topEnd = CARD_RADIUS,
            ),
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = CARD_PADDING)
                        .semantics {
                            // Label and meta are joined with ", " into one description, so a
                            // screen reader announces the head as a single item.
                            contentDescription = entry.label + ", " + entry.meta
                        },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PackCover(entry)
                    // The weight gives the text column whatever width the cover and reorder
                    // buttons leave, and a long label is cut to one ellipsized line.
                    Column(Modifier.weight(1f)) {
                        Text(
                            entry.label,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Text(
                            entry.meta,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // A null note adds no line.
                        entry.nameNote?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The hidden line appears only for a positive count. Zero or a negative
                        // count shows nothing.
                        if (entry.hiddenCount > 0) {
                            Text(
                                ShelfTexts.hidden(entry.hiddenCount),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // Reorder buttons only for installed packs.
                    if (installed) {
                        PackOrderButtons(entry, callbacks)
                    }
                }
                // The action row spans the full card width below the cover row, for installed and
                // uninstalled packs alike.
                PackActions(entry, installed, busy, callbacks)
            }
        }
    }
}
