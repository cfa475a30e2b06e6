/*
 * Draws a sticker picker as a modal bottom sheet entirely from a StickerPickerUiState and sends
 * every user action back through StickerPickerCallbacks. StickerPickerSheet stacks a search field,
 * a row of pack tabs, an optional error line and then either the sticker grid or an empty-state
 * message. Grid renders one Tile per entry in state.tiles. Each Tile asks StickerPresentation
 * whether to show artwork or the shortcode as text, and asks StickerGridAnimation whether that
 * artwork may animate. The only state kept here is the sheet state and the grid's scroll state;
 * query, selection and favorites all live in the caller.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.media.AnimationSite
import de.quavilin.pikopop.core.media.StickerGridAnimation
import de.quavilin.pikopop.core.media.StickerImage
import de.quavilin.pikopop.core.media.StickerPresentation

/** The sticker-grid column count. */
private const val GRID_COLUMNS = 4

/** The height of the sheet's content as a fraction of the available height. */
private const val SHEET_HEIGHT_FRACTION = 0.5f

/** The test tag of the picker's content column. */
const val STICKER_PICKER_TAG = "sticker-picker"

/** The test tag of the picker's search field. */
const val STICKER_SEARCH_TAG = "sticker-suche"

/** The fraction of its tile's width a grid thumbnail's square artwork occupies. */
private const val TILE_IMAGE_FRACTION = 0.82f

/**
 * The sticker picker rendered as a modal bottom sheet: a search field, a horizontal row of pack
 * tabs, an optional pack error line and a four-column sticker grid (or an empty-state message).
 * [StickerPickerCallbacks.onOpened] fires once when the sheet enters composition; a dismissal is
 * reported through [StickerPickerCallbacks.onDismiss].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StickerPickerSheet(
    state: StickerPickerUiState,
    callbacks: StickerPickerCallbacks,
    modifier: Modifier = Modifier,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full expansion instead of
    // pausing at a half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // With the Unit key the effect runs once per entry into composition, so recompositions caused
    // by new state never fire onOpened again; if the sheet leaves composition and comes back, it
    // fires again.
    LaunchedEffect(Unit) { callbacks.onOpened() }

    // Dismissal is only reported, not performed here; the sheet stays on screen until the caller
    // stops composing it in response to onDismiss.
    ModalBottomSheet(
        onDismissRequest = callbacks.onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        modifier = modifier,
    ) {
        // imePadding comes after the half-height bound, so an open keyboard eats into that fixed
        // height and leaves less room for the grid rather than enlarging the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // A bounded height — the grid scrolls inside the sheet.
                .fillMaxHeight(SHEET_HEIGHT_FRACTION)
                .imePadding()
                .padding(horizontal = 12.dp)
                .semantics { testTag = STICKER_PICKER_TAG },
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            SearchField(state.query, callbacks.onQueryChanged)
            TabRow(state, callbacks.onTabSelected)
            // A null packFailure hides the line; when present it appears in addition to the grid
            // or empty message, not in place of them.
            state.packFailure?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Non-empty tiles always win; with no tiles and a null emptyMessage nothing at all is
            // drawn below the tabs.
            if (state.tiles.isNotEmpty()) {
                Grid(state, callbacks)
            } else {
                state.emptyMessage?.let { EmptyGrid(it) }
            }
        }
    }
}

/**
 * A controlled field: the text shown is always the query passed in, and each edit goes out through
 * onQueryChanged, so typing shows only once the caller feeds the new query back;
 * RoundedCornerShape(50) means 50 percent corners, which gives the pill.
 */
@Composable
private fun SearchField(
    query: String,
    onQueryChanged: (String) -> Unit,
) {
    // A pill-shaped field with a placeholder hint while the query is empty.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The hint and the text field share the Box's top-start corner, so the hint sits
        // underneath the empty field and vanishes with the first typed character.
        if (query.isEmpty()) {
            Text(
                text = "Sticker suchen — „müde“, „hase“, „danke“",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // singleLine keeps the field at one line so long queries scroll sideways instead of
        // pushing the tabs and grid down.
        BasicTextField(
            value = query,
            onValueChange = onQueryChanged,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = STICKER_SEARCH_TAG },
            singleLine = true,
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
            ),
        )
    }
}

@Composable
private fun TabRow(
    state: StickerPickerUiState,
    onTabSelected: (String) -> Unit,
) {
    // Items are keyed by tab.key; LazyRow rejects duplicate keys, so each tab key must be unique
    // within state.tabs.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        items(state.tabs, key = { it.key }) { tab ->
            // In search mode no tab is highlighted.
            val selected = tab.key == state.selectedTab?.key && !state.searching
            // A selected tab inverts the usual scheme: onSurface fill with surface-coloured text,
            // against surface fill with onSurfaceVariant text otherwise.
            val background = if (selected) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.surface
            }
            val foreground = if (selected) {
                MaterialTheme.colorScheme.surface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            // clickable sits before padding so the whole padded chip is tappable, and clip
            // precedes background so the highlight gets rounded corners.
            Text(
                text = tab.label,
                modifier = Modifier
                    .clip(MaterialTheme.shapes.extraSmall)
                    .background(background)
                    .clickable { onTabSelected(tab.key) }
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = foreground,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun Grid(
    state: StickerPickerUiState,
    callbacks: StickerPickerCallbacks,
) {
    // Reading firstVisibleItemIndex inside each item makes the visible tiles recompose as
    // scrolling moves the first visible index, e.g. from 0 to 8 after two rows of four scroll
    // away, so their animate flags are recomputed.
    val gridState = rememberLazyGridState()
    LazyVerticalGrid(
        columns = GridCells.Fixed(GRID_COLUMNS),
        modifier = Modifier.fillMaxWidth(),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Keys come from sticker.key and must be unique; index is the tile's position in
        // state.tiles, which is what the animation check compares against the first visible index.
        itemsIndexed(state.tiles, key = { _, tile -> tile.sticker.key }) { index, tile ->
            // Whether a tile animates depends on its position relative to the first visible item.
            val animate = StickerGridAnimation.animates(index, gridState.firstVisibleItemIndex)
            // Both lambdas capture this tile's sticker, so the callbacks receive the sticker
            // itself rather than a position.
            Tile(
                tile = tile,
                animate = animate,
                onPick = { callbacks.onPick(tile.sticker) },
                onFavoriteToggled = { callbacks.onFavoriteToggled(tile.sticker) },
            )
        }
    }
}

@Composable
private fun Tile(
    tile: StickerTile,
    animate: Boolean,
    onPick: () -> Unit,
    onFavoriteToggled: () -> Unit,
) {
    // Favorites get primaryContainer as their tile fill, so they stand out even before the star is
    // noticed.
    val container = if (tile.isFavorite) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    // The whole square tile picks the sticker, while the star's own clickable on top handles its
    // taps; artwork animates only when both the grid position and the presentation allow it.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(MaterialTheme.shapes.small)
            .background(container)
            .clickable(onClick = onPick),
        contentAlignment = Alignment.Center,
    ) {
        // The artwork when its format can be shown; otherwise the sticker's shortcode as text.
        when (val presentation = StickerPresentation.of(tile.sticker.source, tile.sticker.mimeType, tile.sticker.sizeBytes)) {
            is StickerPresentation.Artwork -> StickerImage(
                source = tile.sticker.source,
                contentDescription = tile.sticker.label,
                animate = animate && presentation.animate,
                modifier = Modifier
                    .fillMaxWidth(TILE_IMAGE_FRACTION)
                    .aspectRatio(1f),
                site = AnimationSite.Grid,
            )
            is StickerPresentation.Fallback -> Text(
                text = tile.sticker.shortcode,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )
        }
        // Every tile gets a top-right star: filled on favorites, outlined otherwise. Tapping it
        // toggles the favorite without picking the sticker.
        val starIcon = if (tile.isFavorite) PikoIcons.Star else PikoIcons.StarOutline
        // The touch area is the 14dp icon plus 3dp padding on each side, so a 20dp square in the
        // tile's top-right corner.
        Icon(
            imageVector = starIcon,
            contentDescription = "Favorit umschalten: ${tile.sticker.shortcode}",
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable(onClick = onFavoriteToggled)
                .padding(3.dp)
                .size(14.dp),
        )
    }
}

/**
 * Centres the caller's message with 24dp above and below; it is composed only when there are no
 * tiles and emptyMessage is non-null.
 */
@Composable
private fun EmptyGrid(message: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
