package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot

internal class RoomSnapshotsWithoutDepot :
    suspend (RoomListSnapshot, String?) -> RoomListSnapshot {

    /**
     * Returns whatever withoutDepot(depotRoomId) yields, and this adapter adds no checks of its own.
     */
    override suspend fun invoke(
        snapshot: RoomListSnapshot,
        depotRoomId: String?,
    ): RoomListSnapshot =
        snapshot.withoutDepot(depotRoomId)
}
