/*
 * Hands the rooms of each room-list snapshot it receives to RoomSubscriptions.follow, returning
 * nothing.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.room.RoomSubscriptions

internal class RoomSnapshotsFollow(
    private val subscriptions: RoomSubscriptions,
) : suspend (RoomListSnapshot) -> Unit {
    override suspend fun invoke(snapshot: RoomListSnapshot) {
        // Only the snapshot's rooms reach follow; the snapshot itself is not kept.
        subscriptions.follow(snapshot.rooms)
    }
}
