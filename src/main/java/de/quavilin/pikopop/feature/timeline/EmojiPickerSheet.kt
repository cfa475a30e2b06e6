/*
 * Shows a modal bottom sheet for choosing an emoji, made of a search field, a row of category
 * tabs, and either a grid of matching emoji or an empty-result message. The sheet holds the search
 * text and the selected category key as its own state. It passes both, with the current category
 * list, to EmojiPicker.visible, and recomputes the shown list only when one of the three changes.
 * The category list starts as the full catalogue and is replaced once the filter for drawable
 * glyphs finishes on a background dispatcher. Tapping a tab clears the search, and tapping a tile
 * reports its glyph through onPick.
 */
package de.quavilin.pikopop.feature.timeline

import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Test tag for the sheet itself. */
const val EMOJI_PICKER_TAG = "emoji-auswahl"

/** Test tag for the search field. */
const val EMOJI_SEARCH_TAG = "emoji-suche"

/** Fraction of the available height the sheet's content fills. */
private const val SHEET_HEIGHT_FRACTION = 0.6f

/** Minimum size of one tile in the emoji grid. */
private val TILE_SIZE = 44.dp

/**
 * The catalogue reduced to the emoji this device's font can actually draw.
 *
 * Lazy, so the filter only runs once a sheet first needs it.
 */
private val drawableEmoji: List<EmojiCategory> by lazy(LazyThreadSafetyMode.PUBLICATION) {
    // PUBLICATION mode lets two threads that read first both run this block, keeping only one
    // result, so each run builds its own Paint instead of sharing one across threads.
    val paint = Paint()
    // The predicate is Paint.hasGlyph on the paint's default typeface, true when that font can
    // draw the given string.
    EmojiCatalog.renderable { glyph -> paint.hasGlyph(glyph) }
}

/**
 * Bottom sheet for picking an emoji; the picked glyph is reported through [onPick].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmojiPickerSheet(
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Opens fully expanded, never half-way.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Starts with the full catalogue and swaps in the drawable subset once it has
    // been computed off the main thread.
    val categories by produceState(EmojiCatalog.categories) {
        // The first call pays for the filter on Dispatchers.Default. Later sheets get the cached
        // list from the lazy at once, so reopening the sheet costs little.
        value = withContext(Dispatchers.Default) { drawableEmoji }
    }

    // Search text and the selected category tab.
    var query by remember { mutableStateOf("") }
    // Requires at least one category in the catalogue, because first() throws on an empty list.
    // The key comes from the full catalogue, not the filtered one.
    var selected by remember { mutableStateOf(EmojiCatalog.categories.first().key) }

    // Typing "k" and then "ka" reruns visible twice. Recomposing for any other reason reuses the
    // last list.
    val emojis = remember(categories, selected, query) {
        EmojiPicker.visible(categories, selected, query)
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // The sheet fills 0.6 of the height it is offered. imePadding lifts the content above the
        // keyboard while the search field is focused.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(SHEET_HEIGHT_FRACTION)
                .imePadding()
                .padding(horizontal = 12.dp)
                .semantics { testTag = EMOJI_PICKER_TAG },
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            SearchField(
                query = query,
                onQueryChanged = { query = it },
            )

            // searching is false for blank text, so a query of only spaces keeps the selected tab
            // highlighted. Picking a tab clears the query first, so the grid then shows that
            // category instead of search results.
            CategoryRow(
                categories = categories,
                selectedKey = selected,
                searching = query.isNotBlank(),
                onSelected = { key ->
                    query = ""
                    selected = key
                },
            )

            // The grid is replaced by the message whenever visible returns nothing, whether the
            // search had no match or the category holds no emoji.
            if (emojis.isEmpty()) {
                NothingFound()
            } else {
                Grid(emojis, onPick)
            }
        }
    }
}

@Composable
private fun SearchField(
    query: String,
    onQueryChanged: (String) -> Unit,
) {
    // Only colour and font size are set; every other text attribute keeps its default.
    val textStyle = TextStyle(
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = MaterialTheme.typography.bodyMedium.fontSize,
    )

    // RoundedCornerShape(50) is a percentage, so the corners form a pill whatever the field's
    // height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        // No clear button: the box empties itself when a category is picked.
        if (query.isEmpty()) {
            // The hint sits underneath the text field in the same Box. It disappears on any
            // character, including a lone space, since the check is isEmpty, not isBlank.
            Text(
                text = "Emoji suchen — „herz“, „daumen“, „katze“",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        BasicTextField(
            value = query,
            onValueChange = onQueryChanged,
            textStyle = textStyle,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = EMOJI_SEARCH_TAG },
        )
    }
}

@Composable
private fun CategoryRow(
    categories: List<EmojiCategory>,
    selectedKey: String,
    searching: Boolean,
    onSelected: (String) -> Unit,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // LazyRow keys must be unique, so two categories with the same key would throw at layout
        // time.
        items(categories, key = { it.key }) { category ->
            // While searching no tab counts as selected.
            val isSelected = !searching && category.key == selectedKey
            val colors = MaterialTheme.colorScheme
            val background = if (isSelected) colors.secondaryContainer else Color.Transparent
            val foreground = if (isSelected) colors.onSecondaryContainer else colors.onSurfaceVariant

            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(background)
                    .clickable { onSelected(category.key) }
                    .semantics { contentDescription = category.label },
                contentAlignment = Alignment.Center,
            ) {
                // The tab shows its category's first glyph; an empty category gets an empty label
                // and is identified only by its content description.
                Text(
                    text = category.emojis.firstOrNull()?.glyph.orEmpty(),
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                    color = foreground,
                )
            }
        }
    }
}

/**
 * With 12dp side padding on a 360dp-wide sheet, the grid gets 336dp. Adaptive(44dp) with 4dp
 * spacing fits (336 + 4) / (44 + 4) = 7 columns, each about 44.6dp wide, and each holds a fixed
 * 44dp tile.
 */
@Composable
private fun Grid(
    emojis: List<Emoji>,
    onPick: (String) -> Unit,
) {
    // Adaptive columns: as many tiles per row as fit.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(TILE_SIZE),
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Keyed by glyph, so the visible list must not contain the same glyph twice, or the grid
        // throws.
        items(emojis, key = { it.glyph }) { emoji ->
            Box(
                modifier = Modifier
                    .size(TILE_SIZE)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onPick(emoji.glyph) }
                    .semantics { contentDescription = emoji.name },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = emoji.glyph,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        }
    }
}

@Composable
private fun NothingFound() {
    // The message fills the width and keeps 24dp of space above and below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "Kein Emoji dazu gefunden.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
