/*
 * Keeps the shown room notifications as one flat, immutable list and derives per-room
 * conversations and the summary line from it again on each access. plus, withoutRoom, withoutEvent
 * and cleared each return a new digest and never change this one. conversations groups by room,
 * sorts each room's messages oldest first and orders the rooms by their newest timestamp.
 */
package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RoomNotification

/**
 * Was sichtbar ist, nach Raeumen gebuendelt.
 *
 * Reine Daten ohne Android-Typen.
 */
data class NotificationDigest(val shown: List<RoomNotification> = emptyList()) {

    /** Je Raum, der neueste zuerst. */
    val conversations: List<NotificationConversation>
        get() = shown.groupBy { it.roomId }.map { (roomId, notifications) ->
            val messages = notifications.sortedBy { it.timestampMillis }
            // Title and direct flag come from the room's newest message, so a later message in the
            // same room can change them.
            NotificationConversation(
                roomId = roomId,
                title = NotificationText.titleFor(messages.last()),
                isDirect = messages.last().isDirect,
                messages = messages,
            )
        }.sortedByDescending { it.latest.timestampMillis }

    /** Oberzeile, nur bei mehreren Raeumen. */
    val summary: String?
        get() = if (conversations.size > 1) NotificationText.summaryFor(conversations.size) else null

    /**
     * The duplicate key is roomId plus eventId, so the same event id arriving in another room is
     * kept as a separate entry.
     */
    operator fun plus(notification: RoomNotification): NotificationDigest {
        // Doppelte Zustellung erzeugt keinen Zweiteintrag.
        if (shown.any { it.eventId == notification.eventId && it.roomId == notification.roomId }) {
            return this
        }
        return copy(shown = shown + notification)
    }

    /** Entfernt alle Nachrichten eines Raums. */
    fun withoutRoom(roomId: String): NotificationDigest =
        copy(shown = shown.filterNot { it.roomId == roomId })

    /** Entfernt eine einzelne Nachricht. */
    fun withoutEvent(roomId: String, eventId: String): NotificationDigest =
        copy(shown = shown.filterNot { it.roomId == roomId && it.eventId == eventId })

    fun cleared(): NotificationDigest = NotificationDigest()

    /**
     * Rebuilds every conversation on each call before searching for the room.
     */
    fun conversationFor(roomId: String): NotificationConversation? =
        conversations.firstOrNull { it.roomId == roomId }
}

internal fun conversationShortcutId(roomId: String): String = "room:$roomId"
