package de.quavilin.pikopop.feature.timeline

import kotlinx.coroutines.flow.StateFlow

/**
 * The side the view model drives: start a share, stop it, and learn in which
 * rooms the own location is being shared.
 */
interface LiveLocationLauncher {
    /** Rooms in which the own location is being shared live. */
    val sharingRooms: StateFlow<Set<String>>

    /** Starts sharing; the result tells whether the share started. */
    suspend fun launch(share: OwnLiveLocation): Result<Unit>

    /**
     * Ends the share in one room; unlike launch, it reports no outcome to the caller.
     */
    fun stop(roomId: String)
}
