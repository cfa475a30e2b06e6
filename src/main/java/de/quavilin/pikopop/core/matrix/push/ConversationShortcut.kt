package de.quavilin.pikopop.core.matrix.push

/**
 * A conversation offered as a shortcut. [label] is the room's display name as
 * [de.quavilin.pikopop.core.matrix.model.RoomSummary] describes it.
 */
data class ConversationShortcut(
    val id: String,
    val roomId: String,
    val label: String,
    val avatarUrl: String?,
    val isDirect: Boolean,
)
