package de.quavilin.pikopop.core.matrix.model

/**
 * One state event of a room, with its content kept as raw [json].
 */
data class RoomStateEvent(
    val type: String,
    val stateKey: String,
    val json: String,
)
