package de.quavilin.pikopop.livelocation

/**
 * Both block and keepSyncing produce a LiveLocationEnd; timeout is in milliseconds.
 */
fun interface LiveLocationSync {
    /**
     * Keeps the live location sync running while [block] runs.
     */
    suspend fun keepSyncing(
        timeoutMillis: Long,
        block: suspend () -> LiveLocationEnd,
    ): LiveLocationEnd
}
