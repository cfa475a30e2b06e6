/*
 * Adapts a sync-session collector: each upstream value, null included, triggers a fresh read of
 * the repository's current spaces, which is sent downstream.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSpacesMapCollector(
    private val downstream: FlowCollector<List<SpaceSummary>>,
    private val repository: RustMatrixRepository,
) : FlowCollector<SyncSession?> {
    override suspend fun emit(value: SyncSession?) {
        downstream.emit(repository.currentSpaces())
    }
}
