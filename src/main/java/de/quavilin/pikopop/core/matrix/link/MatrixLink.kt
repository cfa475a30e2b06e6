package de.quavilin.pikopop.core.matrix.link

/**
 * Was ein `matrix.to`-Link meint.
 */
sealed interface MatrixLink {

    /** Ein Raum, per Alias (`#raum:server`) oder Id (`!abc:server`). */
    data class Room(val idOrAlias: String, val via: List<String> = emptyList()) : MatrixLink

    /** Ein Nutzer (`@nutzer:server`). */
    data class User(val userId: String) : MatrixLink

    /**
     * Ein einzelnes Ereignis in einem Raum.
     */
    data class Event(
        val roomIdOrAlias: String,
        val eventId: String,
        val via: List<String> = emptyList(),
    ) : MatrixLink

    data object Unknown : MatrixLink
}
