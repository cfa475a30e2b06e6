package de.quavilin.pikopop.core.matrix.sync

interface SyncSessionFactory {
    /**
     * Returns null when no session can be created.
     */
    suspend fun create(): SyncSession?
}
