/*
 * Sets the session's room-list subscriptions to the stored room IDs; RoomSnapshotsSubscriptions
 * runs it through ffi.
 */
package de.quavilin.pikopop.core.matrix.rust

internal class RoomSnapshotsSetSubscriptions(
    private val session: RustSyncSession,
    private val roomIds: List<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        session.roomListService().setRoomSubscriptions(roomIds = roomIds)
    }
}
