package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The room-details sheet's editing side.
 *
 * Loading the details, saving the name and topic, and toggling the
 * favourite flag. It reads and writes exactly one substate of the shared
 * [TimelineUiState] flow, each edit a `states.update { copy(…) }`.
 */
class RoomDetailsEditing(
    private val roomId: String,
    private val repository: RoomRepository,
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
) {
    /** Opens the room-details sheet and loads the details. */
    fun open() {
        states.update { it.copy(details = RoomDetailsUiState.Loading) }
        // `read()` reports failed Results itself. This wrapper only stops a thrown exception from
        // reaching the scope.
        scope.launch { runCatching { read() } }
    }

    /** Closes the room-details sheet. */
    fun dismiss() {
        states.update { it.copy(details = null) }
    }

    /** Updates the name draft as the user types. */
    fun nameDrafted(text: String) = update { copy(nameDraft = text, problem = null) }

    /** Updates the topic draft as the user types. */
    fun topicDrafted(text: String) = update { copy(topicDraft = text, problem = null) }

    /**
     * Saves the edited name and/or topic. Each is sent only if it changed;
     * a change this account may not write stops the save with an error.
     * An already-saving dialog ignores a repeated save, and afterwards the
     * sheet re-reads the details and clears the spinner. On failure the
     * drafts shown before the re-read are restored along with the error.
     */
    fun save() {
        val details = states.value.details as? RoomDetailsUiState.Ready ?: return
        if (details.saving) return
        if (details.nameChanged && !details.details.canEditName ||
            details.topicChanged && !details.details.canEditTopic
        ) {
            update { copy(saving = false, problem = "Dazu fehlt dir die Berechtigung in diesem Raum") }
            return
        }
        if (!details.nameChanged && !details.topicChanged) return
        update { copy(saving = true, problem = null) }
        scope.launch {
            // The values sent are the drafts from when save was tapped; typing during the request
            // does not change what is written.
            val before = details
            try {
                val saved = runCatching {
                    // getOrThrow turns a failed Result into an exception, so a failed name write
                    // ends the block before the topic is sent, and `saved` carries that first
                    // failure.
                    if (before.nameChanged) repository.setRoomName(roomId, before.nameToSave).getOrThrow()
                    if (before.topicChanged) repository.setRoomTopic(roomId, before.topicToSave).getOrThrow()
                }
                // Captured before `read()` replaces the Ready state, so the drafts on screen at
                // this moment can be restored if the save failed.
                val current = states.value.details as? RoomDetailsUiState.Ready
                // The details are re-read after success and after failure alike, so the sheet
                // shows what the server actually holds.
                runCatching { read() }
                saved.onFailure { error ->
                    update {
                        copy(
                            nameDraft = current?.nameDraft ?: before.nameDraft,
                            topicDraft = current?.topicDraft ?: before.topicDraft,
                            problem = error.message ?: "Die Änderung konnte nicht gespeichert werden",
                        )
                    }
                }
            } finally {
                // In `finally`, so the spinner clears even if the re-read throws or the coroutine
                // is cancelled. This is a no-op if the sheet has since been dismissed.
                update { copy(saving = false) }
            }
        }
    }

    /**
     * Requests the opposite room favourite tag from the one last loaded,
     * showing the wanted value while the request runs. A tap is ignored
     * while a request is in flight; on failure the shown value is cleared
     * and an error is shown.
     */
    fun favouriteToggled() {
        val details = states.value.details as? RoomDetailsUiState.Ready ?: return
        if (details.favouriteSaving) return
        // The wanted value is the opposite of the last loaded flag, not of the optimistic
        // `favouriteWanted` value. With no loaded flag, the tap is ignored.
        val favourite = states.value.roomFavourite ?: return
        val wanted = !favourite
        update { copy(problem = null, favouriteWanted = wanted, favouriteSaving = true) }
        scope.launch {
            try {
                runCatching { repository.setRoomFavourite(roomId, wanted).getOrThrow() }
                    .onFailure {
                        update {
                            copy(
                                problem = "Die Favoriten-Markierung konnte nicht gespeichert werden",
                                favouriteWanted = null,
                            )
                        }
                    }
            } finally {
                update { copy(favouriteSaving = false) }
            }
        }
    }

    /**
     * One read of the details. On success the fresh details replace the
     * sheet's state, keeping the favourite flag via `keepingFavourite`. A
     * failure surfaces on the loaded details already on display — if any —
     * so a failed reload in a reopened sheet never blanks loaded data.
     */
    private suspend fun read() {
        repository.roomDetails(roomId)
            .onSuccess { details ->
                states.update { state ->
                    // A sheet dismissed while the read was in flight stays closed.
                    if (state.details == null) state else state.copy(
                        details = RoomDetailsUiState.Ready.of(details).keepingFavourite(state.details),
                    )
                }
            }
            .onFailure { error ->
                reportFailure(error.message ?: DETAILS_NOT_READ)
            }
    }

    /** Surfaces a failure on the loaded details in place, or as the sheet's probe failure. */
    private fun reportFailure(reason: String) {
        states.update { state ->
            val ready = state.details as? RoomDetailsUiState.Ready
            // Loaded data stays visible with the error attached. Only a Loading sheet becomes
            // Failed; a dismissed sheet stays closed.
            val details = ready?.copy(problem = reason) ?: RoomDetailsUiState.Failed(reason)
            if (state.details == null) state else state.copy(details = details)
        }
    }

    /** Updates a loaded details state in place; a no-op while not loaded. */
    private fun update(change: RoomDetailsUiState.Ready.() -> RoomDetailsUiState.Ready) {
        // While the state is Loading, Failed or dismissed, the state is returned unchanged, so
        // late edits are dropped.
        states.update { state ->
            (state.details as? RoomDetailsUiState.Ready)?.let { state.copy(details = it.change()) } ?: state
        }
    }
}

/** What to show when the details could not be read at all. */
private const val DETAILS_NOT_READ = "Die Rauminfo konnte nicht geladen werden"

/**
 * Carry the standing favourite state onto a freshly loaded [RoomDetailsUiState].
 *
 * When [standing] is not a ready state, the fresh state is returned unchanged.
 */
internal fun RoomDetailsUiState.Ready.keepingFavourite(standing: RoomDetailsUiState?): RoomDetailsUiState.Ready {
    val remembered = standing as? RoomDetailsUiState.Ready ?: return this
    // Only the favourite fields carry over; details, drafts and save state all come from the fresh
    // load.
    return copy(favouriteWanted = remembered.favouriteWanted, favouriteSaving = remembered.favouriteSaving)
}
