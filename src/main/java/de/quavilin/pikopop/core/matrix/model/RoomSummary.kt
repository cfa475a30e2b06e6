package de.quavilin.pikopop.core.matrix.model

/**
 * Anbieter-neutrale App-Form einer Raum-Zusammenfassung für die Liste.
 */
data class RoomSummary(
    val roomId: String,
    val displayName: String,
    val avatarUrl: String?,
    val isDirect: Boolean,
    val isEncrypted: Boolean,
    val isMuted: Boolean,
    val unreadNotificationCount: Int,
    val unreadMessageCount: Int,
    val lastActivityAtMillis: Long,
    val preview: String,
    /**
     * Space-Zugehörigkeit: IDs der Spaces, denen der Raum zugeordnet ist.
     */
    val spaceIds: List<String> = emptyList(),
    /**
     * Alternative room addresses, stored along the raw summary.
     */
    val aliases: List<String> = emptyList(),
    /**
     * Direct-chat counterpart participant ids, stored along the raw summary.
     */
    val directUserIds: List<String> = emptyList(),
    /**
     * `m.favourite`-Raum-Tag.
     */
    val isFavourite: Boolean = false,
) {
    /**
     * Only the notification count decides this; unreadMessageCount can be above zero while this
     * stays false, and a negative count also reads as false.
     */
    val hasUnreadNotifications: Boolean get() = unreadNotificationCount > 0
}
