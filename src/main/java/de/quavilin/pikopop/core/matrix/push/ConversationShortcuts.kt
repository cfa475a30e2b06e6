/*
 * Picks the most recently active rooms, at most MAX, and maps each to a shortcut with its own id.
 */
package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/**
 * The direct-share targets: the most recently active rooms.
 */
object ConversationShortcuts {
    const val MAX = 4

    /**
     * Ties in activity keep their input order; an empty list gives no shortcuts.
     */
    fun of(rooms: List<RoomSummary>): List<ConversationShortcut> =
        rooms
            .sortedByDescending { it.lastActivityAtMillis }
            .take(MAX)
            .map {
                ConversationShortcut(
                    conversationShortcutId(it.roomId),
                    it.roomId,
                    it.displayName,
                    it.avatarUrl,
                    it.isDirect,
                )
            }
}
