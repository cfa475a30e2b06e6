package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.model.PendingSend
import kotlinx.coroutines.flow.Flow

/**
 * Ort, an dem Nachrichten stehen, die nicht rausgekommen sind.
 */
interface OutboxStore {
    /**
     * observe streams whole lists for watchers, while pending reads one snapshot.
     */
    fun observe(): Flow<List<PendingSend>>

    suspend fun pending(): List<PendingSend>

    suspend fun put(entry: PendingSend)

    suspend fun remove(id: String)

    suspend fun clear()
}
