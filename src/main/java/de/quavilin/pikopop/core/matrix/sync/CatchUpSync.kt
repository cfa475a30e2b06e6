package de.quavilin.pikopop.core.matrix.sync

/**
 * Something that can run one catch-up.
 */
fun interface CatchUpSync {
    /**
     * Runs one catch-up and reports how it ended.
     */
    suspend fun catchUp(): CatchUpResult
}
