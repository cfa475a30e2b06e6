/*
 * Lease handle bound to one SyncManager; release() hands it back there.
 */
package de.quavilin.pikopop.core.matrix.sync

class SyncLease internal constructor(
    private val manager: SyncManager,
    internal val id: Long,
    val reason: String,
) {
    suspend fun release() {
        manager.releaseLease(this)
    }
}
