package de.quavilin.pikopop.core.datastore

/**
 * Persists a single opaque blob.
 */
interface EncryptedBlobStore {
    /** Reads the stored blob, or `null` if nothing is stored. */
    suspend fun read(): String?

    /** Replaces the stored blob. */
    suspend fun write(blob: String)

    /** Removes the stored blob. */
    suspend fun clear()
}
