/*
 * Adapts an indexed lazy-list slot to a room row for the room at that index.
 */
package de.quavilin.pikopop.feature.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/**
 * Renders one room row together with its presence hint from
 * [RoomListUiState.presenceHint].
 */
internal class RoomListBodyRoomItem(
    private val items: List<RoomSummary>,
    private val state: RoomListUiState,
    private val onRoomOpened: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The lookup throws for an index outside items.
        val room = items[index]
        // The presence hint is computed from state for this room each time this item composes.
        RoomRow(
            room = room,
            presenceHint = state.presenceHint(room),
            onClick = onRoomOpened,
        )
    }
}
