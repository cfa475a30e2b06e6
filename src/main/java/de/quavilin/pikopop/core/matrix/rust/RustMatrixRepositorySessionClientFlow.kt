/*
 * Cold flow of clients: each collect subscribes to the upstream session flow again and forwards
 * the holder's clients through a new collector.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.matrix.rustcomponents.sdk.Client

class RustMatrixRepositorySessionClientFlow(
    private val upstream: Flow<SyncSession?>,
    private val repository: RustMatrixRepository,
) : Flow<Client?> {
    override suspend fun collect(collector: FlowCollector<Client?>) {
        upstream.collect(RustMatrixRepositorySessionClientCollector(collector, repository))
    }
}
