package de.quavilin.pikopop.core.matrix.model

/** Outcome of resolving a user-typed homeserver. */
sealed interface HomeserverDiscovery {

    /** The server was resolved as a homeserver. */
    data class Resolved(val info: HomeserverInfo) : HomeserverDiscovery

    /** The host isn't a Matrix homeserver. [serverName] is the host the user typed. */
    data class NotAHomeserver(val serverName: String) : HomeserverDiscovery

    /** The host couldn't be reached. [reason] describes why. */
    data class Unreachable(val serverName: String, val reason: String) : HomeserverDiscovery
}
