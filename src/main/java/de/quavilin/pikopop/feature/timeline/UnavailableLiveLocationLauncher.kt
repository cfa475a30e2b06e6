package de.quavilin.pikopop.feature.timeline

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Der Starter ohne Dienst: der Start schlägt immer fehl, und in keinem Raum wird geteilt.
 */
object UnavailableLiveLocationLauncher : LiveLocationLauncher {
    /**
     * Never holds a room, so the set stays empty for good.
     */
    override val sharingRooms: StateFlow<Set<String>> = MutableStateFlow(emptySet<String>()).asStateFlow()

    /**
     * Fails on every call and starts nothing.
     */
    override suspend fun launch(share: OwnLiveLocation): Result<Unit> =
        Result.failure(IllegalStateException("Der Live-Standort konnte nicht gestartet werden"))

    override fun stop(roomId: String) = Unit
}
