package de.quavilin.pikopop.core.matrix.sync

interface SyncSessionFactory {
    /**
     * Throws when no session can be created.
     */
    suspend fun create(): SyncSession
}
