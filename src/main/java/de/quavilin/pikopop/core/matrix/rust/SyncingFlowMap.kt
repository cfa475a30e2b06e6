/*
 * Each collection of this flow collects the source once, emitting true for every Syncing state and
 * false for any other state.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SyncState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Derives a boolean "is syncing" flow from [source]. */
internal class SyncingFlowMap(
    private val source: Flow<SyncState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = source.collect(SyncingFlowMapCollector(collector))
}
