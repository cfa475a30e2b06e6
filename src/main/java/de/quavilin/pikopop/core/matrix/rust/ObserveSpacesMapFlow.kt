/*
 * Flow that turns each sync-session value into the current space list by collecting upstream
 * through ObserveSpacesMapCollector; every collect call starts its own upstream collection.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSpacesMapFlow(
    private val upstream: Flow<SyncSession?>,
    private val repository: RustMatrixRepository,
) : Flow<List<SpaceSummary>> {
    override suspend fun collect(collector: FlowCollector<List<SpaceSummary>>) {
        upstream.collect(
            collector = ObserveSpacesMapCollector(collector, repository),
        )
    }
}
