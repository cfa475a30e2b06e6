/*
 * State for choosing a room for an incoming share, deriving the filtered, most-recent-first rooms
 * and the placeholder shown when none remain from the rooms, loading flag and query.
 */
package de.quavilin.pikopop

import de.quavilin.pikopop.core.matrix.link.IncomingShare
import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.room.RoomSearch

data class SharePrompt(
    val share: IncomingShare,
    val rooms: List<RoomSummary> = emptyList(),
    val loading: Boolean = true,
    val query: String = "",
) {
    val visibleRooms: List<RoomSummary>
        get() {
            // An empty normalized query skips filtering, so every room is listed.
            val needle = RoomSearch.normalize(query)
            return rooms
                .let { rooms -> if (needle.isEmpty()) rooms else rooms.filter { RoomSearch.matches(it, needle) } }
                .sortedByDescending { it.lastActivityAtMillis }
        }

    // Null once any room is visible.
    val placeholder: SharePickerPlaceholder?
        get() = when {
            visibleRooms.isNotEmpty() -> null
            // Loading outranks the query, so a search while loading shows Loading rather than
            // NothingFound.
            loading -> SharePickerPlaceholder.Loading
            query.isNotBlank() -> SharePickerPlaceholder.NothingFound(query.trim())
            else -> SharePickerPlaceholder.NoRooms
        }
}
