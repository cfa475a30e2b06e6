package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SyncState

import kotlinx.coroutines.flow.FlowCollector

/** Bridges upstream [SyncState] values to the downstream boolean collector. */
internal class SyncingFlowMapCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This parses as (value as SyncState) is Syncing, so any value that is not a SyncState
        // throws ClassCastException here.
        downstream.emit(value as SyncState is SyncState.Syncing)
    }
}
