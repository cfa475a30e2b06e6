package de.quavilin.pikopop

/** Gets rid of a piece of this login's local data. */
fun interface LocalDataWiper {
    /**
     * Suspending, so it can only be called from a coroutine.
     */
    suspend fun wipe()
}
