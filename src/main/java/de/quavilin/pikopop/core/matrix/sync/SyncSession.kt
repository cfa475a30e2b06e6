/*
 * Sync session contract: a RawSyncState flow plus suspending lifecycle calls.
 */
package de.quavilin.pikopop.core.matrix.sync

import kotlinx.coroutines.flow.Flow

interface SyncSession {
    fun observeState(): Flow<RawSyncState>
    suspend fun start()
    suspend fun stop()
    suspend fun close()
}
