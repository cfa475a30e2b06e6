/*
 * Picks the live-location stream for one room based on a session state and forwards each list it
 * yields into the receiving collector.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.SessionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun FlowCollector<List<LiveLocationShare>>.emitLiveLocations(
    state: Any?,
    repository: RustMatrixRepository,
    roomId: String,
) {
    val updates =
        if (state !is SessionState.SignedIn) {
            // Any state other than signed in, null included, emits nothing and returns at once.
            emptyFlow()
        } else {
            repository.liveLocationUpdates(roomId)
        }
    emitAll(updates)
}
