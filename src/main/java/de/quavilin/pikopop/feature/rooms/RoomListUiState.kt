package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.presence.DirectPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceHint
import de.quavilin.pikopop.core.matrix.room.RoomOrder
import de.quavilin.pikopop.core.matrix.room.RoomSearch
import de.quavilin.pikopop.core.matrix.room.SpaceHierarchy

/**
 * Alles, was die Chat-Liste zeigt: die beobachteten Räume, Einladungen, Spaces, Anwesenheiten
 * und den Sync-Zustand, dazu Lesefilter, Suche und aktiven Space der Nutzerin.
 *
 * Die abgeleiteten Werte sitzen hier, damit jede Stelle dieselbe Liste aus demselben Zustand liest.
 */
data class RoomListUiState(
    val rooms: List<RoomSummary> = emptyList(),
    val firstSyncCompleted: Boolean = false,
    val invitations: List<Invitation> = emptyList(),
    val spaces: List<SpaceSummary> = emptyList(),
    val activeSpaceId: String? = null,
    val presence: Map<String, UserPresence> = emptyMap(),
    val syncState: SyncState = SyncState.Idle,
    val readFilter: ReadFilter = ReadFilter.ALLE,
    val searchQuery: String = "",
) {
    /** Das Anwesenheits-Kästchen eines DM-Eintrags, `null` für alle anderen. */
    fun presenceHint(room: RoomSummary): PresenceHint? = DirectPresence.hintFor(room, presence)

    /** Der gewählte Space, solange es ihn gibt. */
    val activeSpace: SpaceSummary? get() = spaces.firstOrNull { it.roomId == activeSpaceId }

    /** Die Räume, die nach Space, Lesefilter und Suche übrig bleiben, Favoriten zuerst. */
    val visibleRooms: List<RoomSummary>
        get() {
            val inSpace = activeSpace?.let { SpaceHierarchy.roomIdsIn(it.roomId, spaces) }
            val needle = RoomSearch.normalize(searchQuery)
            return RoomOrder.ordered(rooms).filter { room ->
                (inSpace == null || room.roomId in inSpace) &&
                    (readFilter == ReadFilter.ALLE || room.hasUnreadNotifications || room.unreadMessageCount > 0) &&
                    (needle.isEmpty() || RoomSearch.matches(room, needle))
            }
        }

    /** Warum die Liste leer ist; `null`, sobald ein Raum sichtbar ist. */
    val placeholder: RoomListPlaceholder?
        get() {
            val space = activeSpace
            return when {
                visibleRooms.isNotEmpty() -> null
                !firstSyncCompleted && syncState == SyncState.Offline -> RoomListPlaceholder.Offline
                !firstSyncCompleted -> RoomListPlaceholder.FirstSync
                rooms.isEmpty() -> RoomListPlaceholder.NoRooms
                searchQuery.isNotBlank() -> RoomListPlaceholder.NothingFound(searchQuery.trim())
                space != null && readFilter == ReadFilter.ALLE -> RoomListPlaceholder.EmptySpace(space.name)
                else -> RoomListPlaceholder.EverythingRead
            }
        }
}
