package de.quavilin.pikopop.core.matrix.push

/**
 * A room a connection is a member of, in the shape the conversations shell publishes.
 *
 * The conversation id is [conversationShortcutId] of the room id.
 */
data class RoomChannel(
    val id: String,
    val roomId: String,
    val name: String,
) {
    /** The shortcut/conversation id of this room's conversation. */
    val conversationId: String
        get() = conversationShortcutId(roomId)
}
