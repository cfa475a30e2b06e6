package de.quavilin.pikopop.feature.auth

import de.quavilin.pikopop.core.matrix.model.HomeserverInfo

/** What the server-discovery step is doing. */
sealed interface DiscoveryState {
    /** Nothing entered yet. */
    data object Idle : DiscoveryState

    /** Resolving / validating the entered server name. */
    data object Resolving : DiscoveryState

    /** Found a supported homeserver. */
    data class Resolved(val info: HomeserverInfo) : DiscoveryState

    /** The name resolved to a real homeserver, but it isn't supported. */
    data class Unsupported(val info: HomeserverInfo) : DiscoveryState

    /** The name didn't resolve to a homeserver. */
    data class NotAHomeserver(val serverName: String) : DiscoveryState

    /** Couldn't reach the homeserver; [reason] says why. */
    data class Unreachable(val serverName: String, val reason: String) : DiscoveryState
}
