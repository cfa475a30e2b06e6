package de.quavilin.pikopop.core.matrix.model

/** Outcome of a whole-room state fetch. */
sealed interface RoomStateListResult {

    /**
     * Every state event read; an empty list still counts as success.
     */
    data class Found(val events: List<RoomStateEvent>) : RoomStateListResult

    /** The room's state could not be read. */
    data class Failed(val reason: String) : RoomStateListResult
}
