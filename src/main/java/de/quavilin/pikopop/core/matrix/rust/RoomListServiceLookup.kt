package de.quavilin.pikopop.core.matrix.rust

/** Returns the room-list service for the current sync session. */
internal class RoomListServiceLookup(
    private val session: RustSyncSession,
) {
    /**
     * Resolved on every call from the current session, with nothing cached here.
     */
    suspend operator fun invoke() = session.roomListService()
}
