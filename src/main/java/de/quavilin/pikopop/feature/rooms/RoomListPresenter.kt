package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.PresenceRepository
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.presence.DirectPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the state of the room-list screen: rooms, invitations, spaces,
 * presence and sync state observed from the repositories, plus the read
 * filter, search query and active Space chosen by the user.
 *
 * All observers are launched in [scope] when the presenter is created.
 */
class RoomListPresenter(
    private val sessionRepository: SessionRepository,
    private val roomRepository: RoomRepository,
    private val presenceRepository: PresenceRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Every write goes through update, which may rerun its lambda when writers collide. This lets
     * the five collectors change different fields at the same time without losing each other's
     * changes. Side effects such as the presence watch are therefore kept outside the lambda.
     */
    private val states = MutableStateFlow(RoomListUiState())
    val state: StateFlow<RoomListUiState> = states.asStateFlow()

    init {
        // Rooms and the first-sync flag are taken from the same snapshot and
        // applied in a single update.
        scope.launch {
            // The presence watch is renewed on every room snapshot, after the state update, so the
            // watched partners follow the current room list.
            roomRepository.observeRooms().collect { snapshot ->
                states.update {
                    it.copy(rooms = snapshot.rooms, firstSyncCompleted = snapshot.firstSyncCompleted)
                }
                // Watch the presence of the 1:1 partners of the current rooms.
                presenceRepository.watchPresenceOf(
                    PresenceWatcher.chatList,
                    DirectPresence.partnersOf(snapshot.rooms),
                )
            }
        }
        // Each flow has its own coroutine, so a flow that emits rarely never delays the others.
        scope.launch {
            roomRepository.observeInvitations().collect { list ->
                states.update { it.copy(invitations = list) }
            }
        }
        // A Space that no longer exists may not stay selected.
        scope.launch {
            roomRepository.observeSpaces().collect { list ->
                states.update { state ->
                    val activeSpaceId = state.activeSpaceId
                        ?.takeIf { id -> list.any { it.roomId == id } }
                    state.copy(spaces = list, activeSpaceId = activeSpaceId)
                }
            }
        }
        scope.launch {
            presenceRepository.observePresence().collect { map ->
                states.update { it.copy(presence = map) }
            }
        }
        scope.launch {
            sessionRepository.observeSyncState().collect { syncState ->
                states.update { it.copy(syncState = syncState) }
            }
        }
    }

    fun onReadFilterSelected(filter: ReadFilter) {
        states.update { it.copy(readFilter = filter) }
    }

    /**
     * The query is stored exactly as typed, without trimming.
     */
    fun onSearchQueryChanged(query: String) {
        states.update { it.copy(searchQuery = query) }
    }

    /**
     * Tapping the active Space again deselects it.
     */
    fun onSpaceSelected(spaceId: String) {
        states.update {
            it.copy(activeSpaceId = if (it.activeSpaceId == spaceId) null else spaceId)
        }
    }

    fun onSpaceCleared() {
        states.update { it.copy(activeSpaceId = null) }
    }

    fun onInvitationAccepted(roomId: String) {
        // The result is not applied here; the invitation list changes only when observeInvitations
        // emits.
        scope.launch { roomRepository.acceptInvitation(roomId) }
    }

    fun onInvitationDeclined(roomId: String) {
        scope.launch { roomRepository.declineInvitation(roomId) }
    }
}
