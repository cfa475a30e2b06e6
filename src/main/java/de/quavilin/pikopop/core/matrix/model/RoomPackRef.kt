package de.quavilin.pikopop.core.matrix.model

/**
 * A sticker pack's identity: the room it lives in and its state key.
 *
 * The string [packId] is the transport form of this pair.
 */
data class RoomPackRef(
    val roomId: String,
    val stateKey: String,
) {

    /** The transport form; reversible via [of]. */
    val packId: String
        get() = "$roomId$SEPARATOR$stateKey"

    companion object {

        /**
         * Parses the transport form [packId], or null when the separator is
         * missing or the room id before it is empty.
         */
        fun of(packId: String): RoomPackRef? {
            // The first separator wins: "!r|a|b" gives room "!r" and state key "a|b", so a room id
            // containing "|" won't round-trip.
            val split = packId.indexOf(SEPARATOR)
            // -1 means no separator and 0 an empty room id; an empty state key still passes.
            if (split <= 0) return null
            return RoomPackRef(
                roomId = packId.take(split),
                stateKey = packId.substring(split + 1),
            )
        }
    }
}

/** Separates the room id from the state key inside [RoomPackRef.packId]. */
private const val SEPARATOR = "|"
