@file:JvmName("AuthViewModelKt")

package de.quavilin.pikopop.feature.auth

import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery

/**
 * How long input must rest before discovery runs.
 */
const val DISCOVERY_DEBOUNCE_MILLIS = 400L

/** Maps a discovery result to the screen's discovery state. */
internal fun HomeserverDiscovery.toDiscoveryState(): DiscoveryState =
    when (this) {
        is HomeserverDiscovery.Resolved ->
            if (info.isSupported) DiscoveryState.Resolved(info) else DiscoveryState.Unsupported(info)
        is HomeserverDiscovery.NotAHomeserver -> DiscoveryState.NotAHomeserver(serverName)
        is HomeserverDiscovery.Unreachable -> DiscoveryState.Unreachable(serverName, reason)
    }
