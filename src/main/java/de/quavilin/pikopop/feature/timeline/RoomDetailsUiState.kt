package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.RoomDetails
import de.quavilin.pikopop.core.matrix.model.RoomMemberProfile

/** What the details sheet is showing. */
sealed interface RoomDetailsUiState {
    data object Loading : RoomDetailsUiState
    data class Ready(
        val details: RoomDetails,
        /** What is in the fields; starts as the standing values, changes while typing. */
        val nameDraft: String,
        val topicDraft: String,
        /** A save is running. */
        val saving: Boolean = false,
        /** Why the last save did not take. */
        val problem: String? = null,
        /**
         * Whether the room carries the user's favourite mark.
         *
         * `null` means no answer has reported yet.
         */
        val favouriteWanted: Boolean? = null,
        /** The favourite toggle is being written. */
        val favouriteSaving: Boolean = false,
    ) : RoomDetailsUiState {
        val participants: List<RoomMemberProfile>
            get() = details.participants

        val participantsLabel: String
            get() = RoomDetailsTexts.participants(participants.size)

        /** The trimmed name that would be written. */
        val nameToSave: String get() = nameDraft.trim()
        val topicToSave: String get() = topicDraft.trim()

        /** The standing name, or a placeholder when the room has none. */
        val nameOnScreen: String
            get() = details.name?.takeIf { it.isNotBlank() } ?: RoomDetailsTexts.NO_NAME

        /** The topic counterpart of [nameOnScreen]. */
        val topicOnScreen: String
            get() = details.topic?.takeIf { it.isNotBlank() } ?: RoomDetailsTexts.NO_TOPIC

        /** Whether the draft differs from the standing value. */
        val nameChanged: Boolean get() = nameToSave != (details.name ?: "").trim()
        /**
         * Both sides are trimmed, so changing only outer spaces never counts as a change. A
         * missing standing value compares as empty.
         */
        val topicChanged: Boolean get() = topicToSave != (details.topic ?: "").trim()

        /**
         * True only while no save is running and a changed field is also editable; an edited topic
         * in a room with a locked topic cannot be saved.
         */
        val canSave: Boolean
            get() = !saving && (
                (nameChanged && details.canEditName) || (topicChanged && details.canEditTopic)
                )

        /** Why a field is greyed out, when it is. */
        val permissionHint: String?
            get() = if (details.canEditName && details.canEditTopic) {
                // One hint serves both fields, so a single locked field is enough to show it.
                null
            } else {
                "Dazu fehlt dir die Berechtigung in diesem Raum"
            }

        companion object {
            /**
             * Drafts start equal to the standing values, with null read as empty, so nothing
             * counts as changed and canSave stays false until the user edits.
             */
            fun of(details: RoomDetails): Ready = Ready(
                details = details,
                nameDraft = details.name.orEmpty(),
                topicDraft = details.topic.orEmpty(),
            )
        }
    }

    /** Reading the room failed. */
    data class Failed(val reason: String) : RoomDetailsUiState
}
