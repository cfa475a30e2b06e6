package de.quavilin.pikopop.livelocation

/**
 * One call stops every share, so callers need no room list.
 */
interface LiveLocationShutdown {
    /** Ends every live location share. */
    suspend fun endAll()
}
