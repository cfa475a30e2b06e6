package de.quavilin.pikopop.feature.rooms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.UserMatch
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Dünner Android-Adapter für [NewChatPresenter].
 *
 * Er reicht `viewModelScope` an [NewChatPresenter] weiter, ansonsten keine Logik.
 */
@HiltViewModel
class NewChatViewModel @Inject constructor(
    sessionRepository: SessionRepository,
    roomRepository: RoomRepository,
) : ViewModel() {

    /**
     * The presenter runs in viewModelScope, so its coroutines end when this ViewModel is cleared.
     */
    private val presenter = NewChatPresenter(
        sessionRepository = sessionRepository,
        roomRepository = roomRepository,
        scope = viewModelScope,
    )

    /**
     * This is the presenter's flow, passed on directly.
     */
    val state: StateFlow<NewChatUiState> = presenter.state

    /** Freitext der ID-Zeile. */
    fun onInputChanged(input: String) {
        presenter.onInputChanged(input)
    }

    /** Ein vorgeschlagener Kontakt wurde gewählt. */
    fun onMatchChosen(match: UserMatch) {
        presenter.onMatchChosen(match)
    }

    /** Startet den Chat. */
    fun onStart() {
        presenter.onStart()
    }

    /** Meldet, dass der Raum geöffnet wurde. */
    fun onRoomOpened() {
        // canStart stays false while roomToOpen is set, so call this once the room is shown.
        presenter.onRoomOpened()
    }
}
