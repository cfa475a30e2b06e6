package de.quavilin.pikopop.feature.rooms

/**
 * Die Markierung, die ein Raum in der Liste trägt.
 */
sealed interface RoomBadge {

    /** Stumm geschalteter Raum mit ungelesenen Nachrichten. */
    data object Muted : RoomBadge

    /** Zahl der ungelesenen Benachrichtigungen. */
    data class Unread(val count: Int) : RoomBadge

    /** Keine Markierung. */
    data object None : RoomBadge
}
