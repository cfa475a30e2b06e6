package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RoomNotification

/**
 * Ein Raum mit seinen angezeigten Nachrichten.
 */
data class NotificationConversation(
    val roomId: String,
    val title: String,
    val isDirect: Boolean,
    /** Vom alten zum neuen sortiert. */
    val messages: List<RoomNotification>,
) {
    /**
     * Throws on an empty list; the digest only builds conversations from non-empty groups.
     */
    val latest: RoomNotification get() = messages.last()

    val shortcutId: String get() = conversationShortcutId(roomId)
}
