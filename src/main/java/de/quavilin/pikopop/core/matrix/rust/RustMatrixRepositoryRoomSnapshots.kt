/*
 * Streams room list snapshots for a sync session into the collector. A Rust session gets live
 * snapshots from its room list service and the repository's current spaces. Each snapshot is
 * passed to RoomSnapshotsFollow with subscriptions built from the same session.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.room.RoomSubscriptions
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

internal suspend fun RustMatrixRepository.emitRoomSnapshots(
    collector: FlowCollector<RoomListSnapshot>,
    session: SyncSession?,
) {
    val rust = session as? RustSyncSession
    val stream =
        if (rust == null) {
            // Without a Rust session, only Loading is emitted, once.
            flowOf(RoomListSnapshot.Loading)
        } else {
            val subscriptions = RoomSubscriptions(RoomSnapshotsSubscriptions(rust))
            RustRoomListStream(
                    RoomListServiceLookup(rust)::invoke,
                    RoomSnapshotsCurrentSpaces(this),
                )
                .snapshots()
                .onEach(RoomSnapshotsFollow(subscriptions))
        }
    collector.emitAll(stream)
}
