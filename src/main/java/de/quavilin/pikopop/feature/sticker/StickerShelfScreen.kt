package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.component.PikoEmptyState

/**
 * The screen only renders the given state and reports every user action through callbacks.
 */
@Composable
internal fun StickerShelfScreen(
    state: StickerShelfUiState,
    callbacks: StickerShelfCallbacks,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        containerColor = MaterialTheme.colorScheme.background,
        floatingActionButton = {
            // One tap opens the sticker maker.
            ExtendedFloatingActionButton(
                onClick = callbacks.onNewSticker,
                modifier = Modifier.semantics { testTag = NEW_STICKER_TAG },
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ) {
                Text(text = "Neuen Sticker")
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            ShelfHeader(onImportPack = callbacks.onImportPack)

            // The failure row appears only when a failure is set. It gets only whether a leftover
            // pack id exists, never the id itself. The booleans are positional, so keep their
            // order in step with ShelfFailure's parameters.
            state.failure?.let { failure ->
                ShelfFailure(
                    failure,
                    state.canRetry,
                    state.leftOverPackId != null,
                    callbacks,
                )
            }

            // Confirmation of the last move.
            state.moveResult?.let { line ->
                Text(
                    text = line,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(horizontal = LIST_GUTTER),
                )
            }

            when {
                // The empty message only shows when the shelf holds nothing at all.
                state.installed.isEmpty() && state.discoveries.isEmpty() && state.emptyMessage != null ->
                    PikoEmptyState(
                        title = "Sticker-Regal",
                        subtitle = state.emptyMessage,
                        illustration = "🍡",
                    )
                // Branch order matters. When both lists are empty and an empty message is set, the
                // empty state wins even while loading. The spinner replaces the list only while
                // nothing is installed, so a reload keeps installed stickers on screen.
                state.loading && state.installed.isEmpty() -> ShelfLoading()
                else -> ShelfList(state, callbacks)
            }
        }
    }

    // Dialogs are composed after the Scaffold, outside the when branches, so they show whichever
    // of empty, loading or list is on screen.
    ShelfDialogs(state = state, callbacks = callbacks)
}

// Test tags.
internal const val STICKER_SHELF_TAG = "sticker-regal"
internal const val NEW_STICKER_TAG = "neuer-sticker"
internal const val IMPORT_PACK_TAG = "pack-importieren"

// Shelf geometry.
private val LIST_GUTTER = 16.dp

internal val CARD_RADIUS = 16.dp

internal val CARD_PADDING = 10.dp

@Composable
private fun ShelfHeader(onImportPack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LIST_GUTTER, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight takes all spare width, pushing the import button to the right end even though
        // the arrangement is Start.
        Text(
            text = "Sticker-Regal",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        TextButton(
            onClick = onImportPack,
            modifier = Modifier.semantics { testTag = IMPORT_PACK_TAG },
        ) {
            Text(text = "Pack importieren")
        }
    }
}

private const val HIDDEN_ALPHA = 0.4f

private val CARD_SPACING = 12.dp
