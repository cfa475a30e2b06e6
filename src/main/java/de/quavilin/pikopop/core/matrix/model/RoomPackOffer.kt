package de.quavilin.pikopop.core.matrix.model

/**
 * A sticker pack offered from a room, together with the id and name of that room.
 */
data class RoomPackOffer(
    val pack: StickerPack,
    val roomId: String,
    val roomName: String,
)
