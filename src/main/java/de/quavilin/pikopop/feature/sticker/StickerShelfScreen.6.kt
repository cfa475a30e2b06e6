package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.media.StickerImage

/**
 * Each arrow appears only when the entry allows a move in that direction, so an entry can show
 * one, both or neither.
 */
@Composable
private fun PackOrderButtons(entry: ShelfEntry, callbacks: StickerShelfCallbacks) {
    if (entry.canMoveUp) {
        // Up passes -1 and down passes 1. Keying remember on callbacks and entry rebuilds the
        // lambda when either changes, so it never holds a stale packId.
        val onMove = remember(callbacks, entry) { { callbacks.onMove(entry.packId, -1) } }
        // The 36dp button around a 20dp icon keeps the arrows compact beside the pack row.
        IconButton(onClick = onMove, modifier = Modifier.size(36.dp)) {
            Icon(
                Icons.Outlined.KeyboardArrowUp,
                contentDescription = stringResource(R.string.sticker_shelf_move_up),
                modifier = Modifier.size(20.dp),
            )
        }
    }
    if (entry.canMoveDown) {
        val onMove = remember(callbacks, entry) { { callbacks.onMove(entry.packId, 1) } }
        IconButton(onClick = onMove, modifier = Modifier.size(36.dp)) {
            Icon(
                Icons.Outlined.KeyboardArrowDown,
                contentDescription = stringResource(R.string.sticker_shelf_move_down),
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

@Composable
private fun PackCover(entry: ShelfEntry) {
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        // Copying the property into a local lets the null check smart-cast it, so it can be passed
        // on as non-null.
        val coverUrl = entry.coverUrl
        if (coverUrl == null) {
            // Without a cover, a placeholder emoji is shown.
            Text("🍡", style = MaterialTheme.typography.titleLarge)
        } else {
            StickerImage(
                media = MediaRef(url = coverUrl, info = """{"url":"$coverUrl"}"""),
                description = entry.label,
                animate = false,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@Composable
private fun PackActions(
    entry: ShelfEntry,
    installed: Boolean,
    busy: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    // Actions wrap onto a further line when they don't fit.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
    ) {
        if (!installed) {
            val onInstall = remember(callbacks, entry) {
                { callbacks.onInstall(entry.packId) }
            }
            TextButton(onClick = onInstall, enabled = !busy) {
                Text(stringResource(R.string.sticker_shelf_install))
            }
            // Packs that are not installed get only the Install action; this return skips every
            // other button below.
            return@FlowRow
        }

        // Only packs that can return to the depot get that action.
        if (entry.canGoBackToDepot) {
            val onBack = remember(callbacks, entry) {
                { callbacks.onBackToDepot(entry.packId) }
            }
            TextButton(onClick = onBack, enabled = !busy) {
                Text(stringResource(R.string.sticker_shelf_back_to_depot))
            }
        }
        // Move and Uninstall are shown for every installed pack. Back to depot also needs
        // canGoBackToDepot.
        val onMove = remember(callbacks, entry) {
            { callbacks.onMoveRequested(entry.packId) }
        }
        TextButton(onClick = onMove, enabled = !busy) {
            Text(stringResource(R.string.sticker_shelf_move))
        }
        val onUninstall = remember(callbacks, entry) {
            { callbacks.onUninstallRequested(entry.packId) }
        }
        TextButton(onClick = onUninstall) {
            Text(stringResource(R.string.sticker_shelf_uninstall))
        }
    }
}

@Composable
private fun PackStickerGrid(
    row: ShelfItem.StickerRow,
    columns: Int,
    cell: Dp,
    animates: (Int) -> Boolean,
    onOpen: (String) -> Unit,
) {
    // The zero radius gives this slice square corners.
    CardSlice(shape = RoundedCornerShape(0.dp)) {
        PackStickerGridContent(
            columns = columns,
            row = row,
            cell = cell,
            animates = animates,
            onOpen = onOpen,
        )
    }
}
