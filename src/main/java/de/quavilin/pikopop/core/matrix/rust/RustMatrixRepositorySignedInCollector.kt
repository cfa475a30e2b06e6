/*
 * Turns session states into booleans, with true only for SignedIn, one output per input.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SessionState
import kotlinx.coroutines.flow.FlowCollector

class RustMatrixRepositorySignedInCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        collector.emit(value is SessionState.SignedIn)
    }
}
