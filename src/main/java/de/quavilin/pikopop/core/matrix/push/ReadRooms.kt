package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot

/**
 * Which notified rooms were read since Piko Pop last heard about them.
 *
 * Pure: the caller supplies the room-list snapshot. Notifications whose room still shows
 * unreads are absent from the result.
 */
internal object ReadRooms {

    /**
     * The room ids from [digest] whose room in [snapshot] has no unread notifications or
     * messages and was last active no earlier than the latest notified message. A digest
     * room missing from the snapshot is not included.
     */
    fun readSinceNotified(digest: NotificationDigest, snapshot: RoomListSnapshot): List<String> =
        digest.conversations
            .filter { conversation ->
                val room = snapshot.rooms.find { it.roomId == conversation.roomId }
                // The >= means activity at exactly the notified timestamp counts as read. With
                // duplicate room ids in the snapshot, only the first is checked.
                room != null &&
                    room.unreadNotificationCount == 0 &&
                    room.unreadMessageCount == 0 &&
                    room.lastActivityAtMillis >= conversation.latest.timestampMillis
            }
            .map { it.roomId }
}
