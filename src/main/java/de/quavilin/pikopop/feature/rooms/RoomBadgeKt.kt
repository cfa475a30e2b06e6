@file:JvmName("RoomBadgeKt")

package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/**
 * Bestimmt die Markierung eines Raums aus seinen Zählern.
 */
fun badgeFor(room: RoomSummary): RoomBadge = when {
    // Stumme Räume zeigen nur, dass etwas da ist, keine Zahl.
    room.isMuted && (room.unreadMessageCount > 0 || room.unreadNotificationCount > 0) -> RoomBadge.Muted

    // Only notifications count here. Unread messages without notifications give None unless muted.
    room.unreadNotificationCount > 0 -> RoomBadge.Unread(room.unreadNotificationCount)

    else -> RoomBadge.None
}
