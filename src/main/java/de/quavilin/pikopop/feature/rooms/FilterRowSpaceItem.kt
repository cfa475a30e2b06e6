package de.quavilin.pikopop.feature.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import de.quavilin.pikopop.core.designsystem.component.PikoFilterChip
import de.quavilin.pikopop.core.matrix.model.SpaceSummary

/**
 * Renders one space chip in the filter row. Icons that are still `mxc://`
 * URLs are not handed to the chip.
 */
internal class FilterRowSpaceItem(
    private val items: List<SpaceSummary>,
    private val state: RoomListUiState,
    private val onSpaceSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val space = items[index]
        // Keyed on both inputs, so the click object is rebuilt only when the callback or the space
        // changes.
        val onClick = remember(onSpaceSelected, space) { FilterRowSpaceClick(onSpaceSelected, space) }
        PikoFilterChip(
            label = space.name,
            selected = space.roomId == state.activeSpaceId,
            onClick = onClick,
            leading = space.icon?.takeIf { !it.startsWith("mxc://") },
            tag = "filter-space-${space.roomId}",
        )
    }
}
