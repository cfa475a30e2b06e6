package de.quavilin.pikopop.core.matrix.rust

internal class RoomSnapshotsSetSubscriptions(
    private val rust: RustSyncSession,
    private val roomIds: List<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Passes the ids through exactly as given, with no deduplication or empty check.
        rust.roomListService().setRoomSubscriptions(roomIds = roomIds)
    }
}
