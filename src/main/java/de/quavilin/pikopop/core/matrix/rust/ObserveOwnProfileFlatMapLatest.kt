/*
 * Forwards the repository's own-profile updates into the receiving collector, but only while the
 * given state is a signed-in session.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.OwnProfile
import de.quavilin.pikopop.core.matrix.model.SessionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun FlowCollector<OwnProfile>.emitOwnProfile(
    state: Any?,
    repository: RustMatrixRepository,
) {
    val updates =
        if (state !is SessionState.SignedIn) {
            // Otherwise nothing is emitted; a null state also lands here.
            emptyFlow()
        } else {
            repository.ownProfileUpdates()
        }
    emitAll(updates)
}
