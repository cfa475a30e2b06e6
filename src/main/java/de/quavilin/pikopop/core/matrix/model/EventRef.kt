package de.quavilin.pikopop.core.matrix.model

/** A referenced event: [Remote] (a server event id) or [Local] (a client-side id for an event not yet sent). */
sealed interface EventRef {
    /**
     * Both kinds expose their id here, so callers can read it without matching.
     */
    val value: String

    /** A server event id. */
    data class Remote(override val value: String) : EventRef

    /** A client-side id, used before the event has a server id. */
    data class Local(override val value: String) : EventRef
}
