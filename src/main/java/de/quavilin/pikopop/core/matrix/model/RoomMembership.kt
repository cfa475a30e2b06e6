package de.quavilin.pikopop.core.matrix.model

/**
 * How a member stands in a room.
 */
enum class RoomMembership {
    /** Has joined the room. */
    Joined,

    /** Has been invited but has not joined yet. */
    Invited,

    /** Asking to be let in. */
    Knocking,

    /** Has left the room. */
    Left,

    /** Banned from the room. */
    Banned,

    /** No known membership. */
    Unknown,
}
