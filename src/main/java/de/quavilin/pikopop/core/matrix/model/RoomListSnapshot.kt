package de.quavilin.pikopop.core.matrix.model

data class RoomListSnapshot(
    val rooms: List<RoomSummary>,
    /**
     * Whether the first sync has completed.
     */
    val firstSyncCompleted: Boolean,
) {
    companion object {
        /**
         * The state before any room list arrives: no rooms and first sync not completed.
         */
        val Loading = RoomListSnapshot(rooms = emptyList(), firstSyncCompleted = false)
    }
}
