package de.quavilin.pikopop.core.matrix.rust

/** Womit sich ein Client verbinden soll. */
sealed interface ClientTarget {
    /** Der Homeserver wird erst aus Servername oder Adresse ermittelt. */
    data class Discover(val serverNameOrUrl: String) : ClientTarget

    /** Homeserver und Sliding-Sync-Version sind bereits gespeichert. */
    data class Stored(
        val homeserverUrl: String,
        val slidingSyncVersion: String,
    ) : ClientTarget
}
