package de.quavilin.pikopop.feature.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.PresenceRepository
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Dünner Android-Adapter für [RoomListPresenter].
 *
 * Er reicht `viewModelScope` an [RoomListPresenter] weiter, ansonsten keine Logik.
 */
@HiltViewModel
class RoomListViewModel @Inject constructor(
    sessionRepository: SessionRepository,
    roomRepository: RoomRepository,
    presenceRepository: PresenceRepository,
) : ViewModel() {

    private val presenter = RoomListPresenter(
        sessionRepository = sessionRepository,
        roomRepository = roomRepository,
        presenceRepository = presenceRepository,
        scope = viewModelScope,
    )

    val state: StateFlow<RoomListUiState> = presenter.state

    fun onReadFilterSelected(filter: ReadFilter) {
        presenter.onReadFilterSelected(filter)
    }

    fun onSearchQueryChanged(query: String) {
        presenter.onSearchQueryChanged(query)
    }

    fun onSpaceSelected(spaceId: String) {
        presenter.onSpaceSelected(spaceId)
    }

    fun onSpaceCleared() {
        presenter.onSpaceCleared()
    }

    fun onInvitationAccepted(roomId: String) {
        presenter.onInvitationAccepted(roomId)
    }

    fun onInvitationDeclined(roomId: String) {
        presenter.onInvitationDeclined(roomId)
    }
}
