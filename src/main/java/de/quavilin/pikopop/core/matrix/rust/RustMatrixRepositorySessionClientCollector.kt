/*
 * Maps each sync session emission to the repository holder's current client and ignores the
 * session value itself.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.sync.SyncSession
import kotlinx.coroutines.flow.FlowCollector
import org.matrix.rustcomponents.sdk.Client

class RustMatrixRepositorySessionClientCollector(
    private val collector: FlowCollector<Client?>,
    private val repository: RustMatrixRepository,
) : FlowCollector<SyncSession?> {
    override suspend fun emit(value: SyncSession?) {
        // A null session still emits whatever client the holder has then.
        collector.emit(repository.holder.current())
    }
}
