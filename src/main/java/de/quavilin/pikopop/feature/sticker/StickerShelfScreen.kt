/*
 * Renders the sticker shelf screen from a StickerShelfUiState and sends every user action out
 * through StickerShelfCallbacks. Apart from remembered lambdas, scroll state and values derived
 * from them, the screen keeps no state of its own. StickerShelfScreen picks the body: an
 * empty-state message, a spinner, or the lazy list. ShelfDialogs then decides which dialogs to
 * show from the move, uninstall, delete and opened-sticker fields. ShelfList measures the free
 * width and turns it into a column count and a cell size through ShelfGrid. It builds the item
 * list through ShelfItems and hands each lazy row to ShelfItemContent. Pack cards are stacked from
 * CardSlice pieces: a rounded PackHead on top, then square PackStickerGrid rows below it.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoSquircle
import de.quavilin.pikopop.core.designsystem.component.PikoEmptyState
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.sticker.StickerJson
import de.quavilin.pikopop.core.media.AnimationSite
import de.quavilin.pikopop.core.media.StickerImage
import de.quavilin.pikopop.core.media.StickerPresentation
import java.util.Locale

/**
 * Shows a header, an optional failure row, an optional move confirmation and then one body chosen
 * by the when block, with dialogs drawn on top. The order of the when branches matters. The empty
 * message wins even while loading. For example, with no installed packs, no discoveries, a
 * non-null emptyMessage and loading true, the empty state shows, not the spinner. With installed
 * packs present, a reload keeps the list on screen.
 */
@Composable
internal fun StickerShelfScreen(
    state: StickerShelfUiState,
    callbacks: StickerShelfCallbacks,
    modifier: Modifier = Modifier,
) {
    // Only the Scaffold's inner padding is applied to the Column. Space for the floating button at
    // the bottom comes from the list's own content padding.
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
            // The header and its import button show in every state, including loading and failure.
            ShelfHeader(onImportPack = callbacks.onImportPack)

            // The third argument is true only while leftOverPackId is set, and it adds the clear
            // button to the failure row.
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
                // The spinner replaces the list only while no installed packs exist. Loading with
                // no installed packs, no discoveries and a null emptyMessage still ends here.
                // Every other combination goes to ShelfList.
                state.loading && state.installed.isEmpty() -> ShelfLoading()
                else -> ShelfList(state, callbacks)
            }
        }
    }

    // Called after the Scaffold, whichever body branch is active, so an open dialog stays up even
    // when the body switches between loading, empty and list.
    ShelfDialogs(state = state, callbacks = callbacks)
}

// Test tags.
internal const val STICKER_SHELF_TAG = "sticker-regal"
/**
 * Set through semantics on the floating button.
 */
internal const val NEW_STICKER_TAG = "neuer-sticker"
/**
 * Set through semantics on the header's import button.
 */
internal const val IMPORT_PACK_TAG = "pack-importieren"

// Shelf geometry.
private val LIST_GUTTER = 16.dp

/**
 * Rounds only the two upper corners of each PackHead. The grid slices below it stay square.
 */
internal val CARD_RADIUS = 16.dp

/**
 * CardSlice applies this on both sides, and ShelfList subtracts it twice when it works out the
 * width the grid may use.
 */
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
        // weight(1f) lets the title take all leftover width, which pushes the import button to the
        // row's end.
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

/**
 * Opacity applied by StickerTile to the whole tile, label included, when a sticker is hidden.
 */
private const val HIDDEN_ALPHA = 0.4f

/**
 * Top padding above each PackHead, which separates one pack card from the one before it.
 */
private val CARD_SPACING = 12.dp

/**
 * The move and uninstall dialogs each depend only on their own target field. The delete dialog and
 * the opened-sticker dialog exclude each other, and delete wins.
 */
@Composable
private fun ShelfDialogs(
    state: StickerShelfUiState,
    callbacks: StickerShelfCallbacks,
) {
    // The only button, "Abbrechen", dismisses the dialog. A move happens only when a room is
    // picked, through onMoveRoomChosen with that room's id. The column scrolls so that a long room
    // list fits inside the dialog.
    state.moveTarget?.let { target ->
        AlertDialog(
            onDismissRequest = callbacks.onMoveDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onMoveDismissed) { Text("Abbrechen") }
            },
            title = { Text("Pack verschieben") },
            text = {
                Column(
                    Modifier.verticalScroll(rememberScrollState()),
                ) {
                    Text(ShelfTexts.moveQuestion(target.label), style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Ein Pack wohnt in genau einem Raum. Nach dem Umzug liegt es nur noch dort, und wer den Raum verlässt, hat es nicht mehr.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The loading check comes first. While rooms are still being searched, an
                    // empty moveRooms shows the searching text, not the "no room" message.
                    when {
                        state.moveRoomsLoading ->
                            Text("Wird gesucht …", style = MaterialTheme.typography.labelSmall)
                        state.moveRooms.isEmpty() ->
                            Text("In keinem Chat darfst du ein Pack ablegen", style = MaterialTheme.typography.bodySmall)
                        else -> state.moveRooms.forEach { room ->
                            val choose = remember(callbacks, room) {
                                { callbacks.onMoveRoomChosen(room.roomId) }
                            }
                            TextButton(onClick = choose) { Text(room.name) }
                        }
                    }
                }
            },
        )
    }

    // The confirm button calls onUninstallConfirmed. Dismissing the dialog or tapping "Abbrechen"
    // calls onUninstallDismissed.
    state.uninstallTarget?.let { target ->
        AlertDialog(
            onDismissRequest = callbacks.onUninstallDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onUninstallConfirmed) { Text("Deinstallieren") }
            },
            dismissButton = {
                TextButton(onClick = callbacks.onUninstallDismissed) { Text("Abbrechen") }
            },
            title = { Text("Pack deinstallieren") },
            text = {
                Text(ShelfTexts.uninstallQuestion(target.label))
            },
        )
    }

    // A pending delete takes precedence over the opened sticker.
    state.deleteTarget?.let { sticker ->
        StickerDeleteDialog(sticker, state.busy, callbacks)
        // Leaves ShelfDialogs early, so StickerDialog is not composed. If deleteTarget and
        // openedSticker are both set, only the delete dialog shows.
        return@ShelfDialogs
    }

    state.openedSticker?.let { sticker ->
        StickerDialog(sticker, state.busy, callbacks)
    }
}

/**
 * The dismiss slot of this dialog holds the hide/show toggle, not a close action. Closing goes
 * through the confirm button or through a dismiss request, which both call onStickerClosed.
 */
@Composable
private fun StickerDialog(
    sticker: OpenedSticker,
    busy: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    val shelfSticker = sticker.sticker
    AlertDialog(
        onDismissRequest = callbacks.onStickerClosed,
        confirmButton = { StickerDialogConfirmButton(callbacks) },
        dismissButton = { StickerDialogDismissButton(callbacks, shelfSticker) },
        title = { StickerDialogTitle(shelfSticker) },
        text = { StickerDialogText(sticker, shelfSticker, callbacks, busy) },
    )
}

@Composable
private fun ShelfLoading() {
    // Centers a spinner and a reading message in the full body area. It is used only while loading
    // with no installed packs.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(12.dp))
        Text(
            text = "Das Regal wird gelesen …",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Lays the error text out with weight(1f) so it wraps next to its buttons. The buttons appear in
 * this order: clear leftover, retry, acknowledge.
 */
@Composable
private fun ShelfFailure(
    failure: String,
    canRetry: Boolean,
    leftOver: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LIST_GUTTER, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = failure,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
        // At least one button is always shown.
        if (leftOver) {
            // Present only when the caller passes leftOver as true, which StickerShelfScreen
            // derives from a non-null leftOverPackId.
            TextButton(onClick = callbacks.onLeftOverCleared) {
                leftOverClearedLabel()
            }
        }
        if (canRetry) {
            TextButton(onClick = callbacks.onRetry) { retryLabel() }
        }
        // The acknowledge button takes no condition, so every failure row has it.
        TextButton(onClick = callbacks.onErrorAcknowledged) {
            errorAcknowledgedLabel()
        }
    }
}

/**
 * The three failure-row labels are split into tiny composables. The clear label takes its text
 * from ShelfTexts.
 */
@Composable
private fun leftOverClearedLabel() = Text(ShelfTexts.CLEAR_OLD_PLACE)

@Composable
private fun retryLabel() = Text("Erneut")

@Composable
private fun errorAcknowledgedLabel() = Text("Ok")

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
        // Width left for the grid inside one card: the list gutter and the card padding are each
        // taken off both sides. For example, a maxWidth of 360dp gives 360 − 32 − 20 = 308dp.
        val cardInner = maxWidth - LIST_GUTTER * 2 - CARD_PADDING * 2
        // The column count comes from the plain dp value as a Float, not from pixels.
        val columns = ShelfGrid.columns(cardInner.value)
        // Cell size is computed in whole pixels, then converted back to dp.
        val density = LocalDensity.current
        // The 8dp gap is rounded to whole pixels here. It matches the 8dp spacedBy in
        // PackStickerGridContent, so cell width and gaps add up consistently.
        val gapPx = with(density) { 8.dp.roundToPx() }
        // ShelfGrid.cellPx works on whole pixels: the inner width, the column count and the gap.
        // Its result is turned back into dp for the tiles.
        val cellDp =
            with(density) { ShelfGrid.cellPx(cardInner.roundToPx(), columns, gapPx).toDp() }
        // The items are rebuilt only when the state or the column count changes. A width change
        // that keeps the same column count reuses the existing list.
        val items =
            remember(state, columns) { ShelfItems.of(state, columns) }
        val listState = rememberLazyListState()
        // Inside derivedStateOf, reading the first visible index notifies readers only when the
        // resulting ordinal changes, not on every scroll frame. Keying on items starts a fresh
        // derivation whenever the list is rebuilt.
        val firstOrdinal =
            remember(items) {
                derivedStateOf {
                    ShelfItems.firstVisibleOrdinal(items, listState.firstVisibleItemIndex)
                }
            }
        // True while the sticker dialog or the delete dialog is up. It is passed on to the item
        // content along with the other layout values.
        val dialogOpen =
            state.openedSticker != null || state.deleteTarget != null
        val content = ShelfItemContent(items, state, callbacks, columns, cellDp, dialogOpen, firstOrdinal)

        // The bottom content padding of 96dp leaves room after the last item, so it can scroll
        // above the floating action button.
        LazyColumn(
            modifier = Modifier.fillMaxSize().semantics { testTag = STICKER_SHELF_TAG },
            state = listState,
            contentPadding =
                PaddingValues(
                    start = LIST_GUTTER,
                    end = LIST_GUTTER,
                    bottom = 96.dp,
                ),
        ) {
            // Keys come from ShelfItem::key through ShelfItemsKey, and content types from each
            // item's Kotlin class. The lazy list therefore reuses compositions only between items
            // of the same kind.
            items(
                items.size,
                key = ShelfItemsKey(ShelfItem::key, items),
                contentType = ShelfItemsContentType({ it::class }, items),
            ) { index -> content(this, index) }
        }
    }
}

/**
 * One slice of a card: full width, clipped to [shape] on the surface-variant
 * background, with the card's horizontal padding.
 */
@Composable
internal fun CardSlice(shape: Shape, content: @Composable () -> Unit) {
    // The modifier order matters. Clipping before the background makes the fill follow the shape,
    // and the padding comes last so content is inset within the filled area.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .clip(shape)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = CARD_PADDING),
    ) {
        content()
    }
}

/** Progress row shown while chats are searched for packs. */
@Composable
internal fun ShelfSearching() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        Text(
            "Packs in deinen Chats werden gesucht \u2026",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Upper-cased section title of the shelf. */
@Composable
internal fun ShelfLine(title: String) {
    // Locale.ROOT keeps the upper-casing the same whatever the device locale is; under a Turkish
    // locale, for example, "i" would otherwise become a dotted capital.
    Text(
        title.uppercase(Locale.ROOT),
        modifier = Modifier.padding(top = 20.dp, bottom = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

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
    // Every pack card starts with CARD_SPACING of space above its head slice.
    Column(modifier = Modifier.padding(top = CARD_SPACING)) {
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
                            // Screen readers get one combined description. For example, label
                            // "Katzen" with meta "12 Sticker" reads as "Katzen, 12 Sticker".
                            contentDescription = entry.label + ", " + entry.meta
                        },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PackCover(entry)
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
                        // The optional name note and the hidden-count line appear only when
                        // present. The hidden line needs a count greater than zero.
                        entry.nameNote?.let {
                            Text(
                                it,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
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
                PackActions(entry, installed, busy, callbacks)
            }
        }
    }
}

@Composable
private fun PackOrderButtons(entry: ShelfEntry, callbacks: StickerShelfCallbacks) {
    if (entry.canMoveUp) {
        // Up sends −1 and down sends +1 for this pack's id. Each arrow appears only when its
        // matching canMove flag is true. Keying on entry rebuilds the lambda whenever the entry
        // changes.
        val onMove = remember(callbacks, entry) { { callbacks.onMove(entry.packId, -1) } }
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
    // Draws a 44dp rounded tile on primaryContainer that holds either the cover image or the
    // placeholder emoji.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(13.dp))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        val coverUrl = entry.coverUrl
        if (coverUrl == null) {
            // Without a cover, a placeholder emoji is shown.
            Text("🍡", style = MaterialTheme.typography.titleLarge)
        } else {
            // The cover is loaded as an unencrypted source built from coverUrl. It never animates,
            // whatever the image type.
            StickerImage(
                source = StickerJson.unencryptedSource(coverUrl),
                contentDescription = entry.label,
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
        // A pack that is not installed gets only an install button, disabled while busy. The
        // return@FlowRow leaves the FlowRow before any installed-pack action is added.
        if (!installed) {
            val onInstall = remember(callbacks, entry) {
                { callbacks.onInstall(entry.packId) }
            }
            TextButton(onClick = onInstall, enabled = !busy) {
                Text(stringResource(R.string.sticker_shelf_install))
            }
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
        val onMove = remember(callbacks, entry) {
            { callbacks.onMoveRequested(entry.packId) }
        }
        // Moving and returning to the depot are disabled while busy. The uninstall button after
        // them has no enabled flag and stays tappable.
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
internal fun PackStickerGrid(
    row: ShelfItem.StickerRow,
    columns: Int,
    cell: Dp,
    animates: (Int) -> Boolean,
    onOpen: (String) -> Unit,
) {
    // Square corners let this slice join seamlessly below the rounded PackHead slice of the same
    // card.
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

/**
 * Wraps the sticker's URI and source JSON in a MediaRef. StickerPresentation then picks real
 * artwork or a fallback showing the shortcode. Artwork animates only when both the caller and the
 * presentation allow it.
 */
@Composable
private fun StickerArtwork(
    sticker: ShelfSticker,
    animate: Boolean,
    modifier: Modifier,
) {
    val ref = MediaRef(sticker.mxcUri, sticker.sourceJson)
    val presentation = StickerPresentation.of(ref, sticker.mimeType, sticker.sizeBytes)
    when (presentation) {
        is StickerPresentation.Artwork -> StickerImage(
            ref,
            sticker.shortcode,
            animate = animate && presentation.animate,
            modifier,
            site = AnimationSite.Grid,
        )
        is StickerPresentation.Fallback -> Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text(
                text = sticker.shortcode,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun StickerDialogTitle(sticker: ShelfSticker) {
    // The shortcode is shown between colons, for example ":wave:", and cut with an ellipsis to one
    // line.
    Text(
        ":${sticker.shortcode}:",
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun StickerDialogText(sticker: OpenedSticker,shelfSticker:ShelfSticker,callbacks: StickerShelfCallbacks,busy:Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(168.dp)
                    .clip(PikoSquircle)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Asks for animation in the enlarged preview. StickerArtwork still holds it back when
            // the presentation does not allow it.
            StickerArtwork(
                shelfSticker,
                animate = true,
                modifier = Modifier.fillMaxSize().padding(8.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            sticker.packLabel,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (shelfSticker.hidden) {
            Text(
                "Im Sticker-Wähler versteckt",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The delete button appears only when canDelete is set and is disabled while busy.
        // Pressing it calls onStickerDeleteRequested; the confirmation dialog itself is shown by
        // ShelfDialogs.
        if (sticker.canDelete) {
            Spacer(Modifier.height(6.dp))
            OutlinedButton(
                onClick = callbacks.onStickerDeleteRequested,
                enabled = !busy,
                colors =
                    ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
            ) { Text("Löschen") }
        }
    }
}

@Composable
private fun StickerDialogConfirmButton(callbacks: StickerShelfCallbacks) {
    TextButton(onClick = callbacks.onStickerClosed) { Text("Schließen") }
}

@Composable
private fun StickerDialogDismissButton(callbacks: StickerShelfCallbacks, shelfSticker: ShelfSticker) {
    // Toggles hiding by the sticker's key. The label shows the opposite of the current state:
    // "Wieder zeigen" when hidden, "Verstecken" otherwise.
    TextButton(onClick = { callbacks.onStickerHiddenToggled(shelfSticker.key) }) {
        Text(if (shelfSticker.hidden) "Wieder zeigen" else "Verstecken")
    }
}

@Composable
private fun StickerDeleteDialog(
    sticker: OpenedSticker,
    deleting: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    // The confirm button is disabled while deleting. Dismissing stays possible in all states.
    AlertDialog(
        onDismissRequest = callbacks.onStickerDeleteDismissed,
        title = { Text(ShelfTexts.DELETE_TITLE) },
        text = { Text(ShelfTexts.deleteQuestion(sticker.sticker.shortcode, sticker.packLabel)) },
        confirmButton = {
            TextButton(
                onClick = callbacks.onStickerDeleteConfirmed,
                enabled = !deleting,
                colors =
                    ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
            ) { Text("Löschen") }
        },
        dismissButton = { StickerDeleteDismissButton(callbacks) },
    )
}

@Composable
private fun StickerDeleteDismissButton(callbacks: StickerShelfCallbacks) {
    TextButton(onClick = callbacks.onStickerDeleteDismissed) { Text("Abbrechen") }
}

/**
 * Lays out one row's stickers in a wrapping grid of at most columns tiles. animates is asked
 * with the sticker's ordinal, not its position in the list.
 */
@Composable
private fun PackStickerGridContent(
    row: ShelfItem.StickerRow,
    cell: Dp,
    columns: Int,
    animates: (Int) -> Boolean,
    onOpen: (String) -> Unit,
) {
    // maxItemsInEachRow caps each line at the column count from ShelfList. The 8dp spacing matches
    // the gap used to compute the cell size.
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        maxItemsInEachRow = columns,
    ) {
        row.stickers.forEachIndexed { index, sticker ->
            // Stickers without a matching ordinal never animate.
            val ordinal = row.ordinals.getOrNull(index)
            StickerTile(
                sticker = sticker,
                cell = cell,
                animate = ordinal != null && animates(ordinal),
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
    // The caller's clickable sits after the clip, so its touch feedback stays inside the small
    // shape. The alpha comes last and dims the artwork and the label together.
    Column(
        modifier = Modifier
            .width(cell)
            .clip(MaterialTheme.shapes.small)
            .then(modifier)
            .alpha(if (sticker.hidden) HIDDEN_ALPHA else 1f),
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
        // A hidden sticker shows "versteckt" in place of its shortcode. The full shortcode stays
        // visible in the opened dialog's title.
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
