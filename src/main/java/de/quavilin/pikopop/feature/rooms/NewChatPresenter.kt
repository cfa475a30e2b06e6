package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.model.UserMatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Shorter than this is not yet worth asking the homeserver about. */
private const val MIN_SEARCH_LENGTH = 2

/** Pause after the last keystroke before searching. */
private const val SEARCH_PAUSE_MILLIS = 300L

/**
 * Drives "Neuer Chat": turns a typed Matrix id or a searched name into an open DM room.
 *
 * Starting reuses an existing direct chat with the chosen user and only creates a new one
 * when there is none.
 */
class NewChatPresenter(
    private val sessionRepository: SessionRepository,
    private val roomRepository: RoomRepository,
    private val scope: CoroutineScope,
) {

    private val states = MutableStateFlow(NewChatUiState())
    val state: StateFlow<NewChatUiState> = states.asStateFlow()

    /** The pending search. A keystroke supersedes it, and reaching a confirmed choice cancels it. */
    private var search: Job? = null

    init {
        // Remember who we are so that search never suggests us.
        scope.launch {
            sessionRepository.sessionState.collect { current ->
                states.update { it.copy(ownUserId = (current as? SessionState.SignedIn)?.userId) }
            }
        }
    }

    /** The user edited the field: part search, part id. */
    fun onInputChanged(input: String) {
        // While a start runs, the id is frozen, so the outcome always belongs to the id that was
        // started.
        if (states.value.starting) return
        states.update { it.copy(input = input, error = null) }
        search?.cancel()

        // Only the query is trimmed; the field keeps the input as typed. So " a" counts as one
        // character and clears the list.
        val query = input.trim()
        if (query.length < MIN_SEARCH_LENGTH) {
            // A near-empty query is not a search worth running.
            states.update { it.copy(matches = emptyList(), searchProblem = null) }
            return
        }

        search = scope.launch {
            // Waiting inside the job lets the cancel above drop it. Typing "ab" and then "abc"
            // within 300 ms searches only "abc".
            delay(SEARCH_PAUSE_MILLIS)
            roomRepository
                .searchUsers(query)
                .onSuccess { matches ->
                    // Never suggest ourselves.
                    states.update { current ->
                        current.copy(matches = matches.filter { it.userId != current.ownUserId }, searchProblem = null)
                    }
                }
                .onFailure {
                    states.update {
                        it.copy(matches = emptyList(), searchProblem = NewChatTexts.SEARCH_UNAVAILABLE)
                    }
                }
        }
    }

    /** A match was tapped: its handle becomes the chat's id, and the list is no longer of any use. */
    fun onMatchChosen(match: UserMatch) {
        if (states.value.starting) return
        search?.cancel()
        states.update { it.copy(input = match.userId, matches = emptyList(), error = null) }
    }

    fun onStart() {
        val current = states.value
        if (!current.canStart) return
        val userId = current.userId

        // Otherwise a search finishing later would refill the list that was just cleared.
        search?.cancel()
        states.update { it.copy(matches = emptyList(), starting = true, error = null) }

        scope.launch {
            // Reuse before create.
            val outcome = roomRepository
                .existingDirectChat(userId)
                .fold(
                    onSuccess = { existing ->
                        if (existing != null) Result.success(existing) else roomRepository.createDirectChat(userId)
                    },
                    onFailure = { Result.failure(it) },
                )

            states.update {
                outcome.fold(
                    onSuccess = { roomId -> it.copy(starting = false, roomToOpen = roomId) },
                    onFailure = { failure ->
                        it.copy(starting = false, error = NewChatTexts.failure(userId, failure))
                    },
                )
            }
        }
    }

    /**
     * roomToOpen stays set until this is called, so a collector keeps seeing it until the room is
     * opened.
     */
    fun onRoomOpened() {
        states.update { it.copy(roomToOpen = null) }
    }
}
