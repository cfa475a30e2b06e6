package de.quavilin.pikopop.core.matrix.rust

internal class RoomSnapshotsSubscriptions(
    private val session: RustSyncSession,
) : suspend (List<String>) -> Unit {
    /**
     * Builds a new setter on each call that captures this call's roomIds.
     */
    override suspend fun invoke(roomIds: List<String>) {
        // A failed FFI call is rethrown to the caller.
        ffi(RoomSnapshotsSetSubscriptions(session, roomIds)).getOrThrow()
    }
}
