/*
 * Groups the sticker picker's six event handlers into one value, each a lambda that returns
 * nothing.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.model.Sticker

data class StickerPickerCallbacks(
    val onOpened: () -> Unit,
    val onQueryChanged: (String) -> Unit,
    val onTabSelected: (String) -> Unit,
    val onPick: (Sticker) -> Unit,
    val onFavoriteToggled: (Sticker) -> Unit,
    val onDismiss: () -> Unit,
)
