/*
 * Streams invitation lists for a sync session into the collector, building a live stream from the
 * session's room list service and the repository's current spaces.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun RustMatrixRepository.emitInvitationSnapshots(
    collector: FlowCollector<List<Invitation>>,
    session: SyncSession?,
) {
    // A null session or one that is not Rust-backed emits one empty list, then completes.
    val rust = session as? RustSyncSession
    val stream =
        if (rust == null) {
            flowOf(emptyList())
        } else {
            RustRoomListStream(
                    RoomListServiceLookup(rust)::invoke,
                    RoomSnapshotsCurrentSpaces(this),
                )
                .invitations()
        }
    collector.emitAll(stream)
}
