package de.quavilin.pikopop.core.matrix.model

/**
 * The three outcomes of reading one room-state key.
 *
 * [Absent] means the event is not set; a read that could not be answered is
 * [Failed], which is not the same as absence.
 */
sealed interface RoomStateResult {

    /** The event is present; [json] is its raw content. */
    data class Found(val json: String) : RoomStateResult

    /** The event is not set. */
    data object Absent : RoomStateResult

    /** The read could not be answered, so this is not an absence. */
    data class Failed(val reason: String) : RoomStateResult
}
