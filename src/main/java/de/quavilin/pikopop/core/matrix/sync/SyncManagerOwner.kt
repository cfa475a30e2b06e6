package de.quavilin.pikopop.core.matrix.sync

/**
 * Gives access to the process-wide [SyncManager].
 */
interface SyncManagerOwner {
    /**
     * Implementers return the same process-wide instance on every access.
     */
    val syncManager: SyncManager
}
