/*
 * Cold flow of signed-in flags: each collect subscribes to the state upstream and maps it without
 * deduplicating repeated values.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RustMatrixRepositorySignedInFlow(
    private val upstream: Flow<SessionState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RustMatrixRepositorySignedInCollector(collector))
    }
}
