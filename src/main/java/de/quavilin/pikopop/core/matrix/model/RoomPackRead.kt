package de.quavilin.pikopop.core.matrix.model

/**
 * What a room-pack scan found: the offers, plus the rooms whose state could not
 * be read.
 */
data class RoomPackRead(
    val offers: List<RoomPackOffer>,
    val unreadableRooms: List<String>,
)
