package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.PushLogEntry
import de.quavilin.pikopop.core.matrix.model.PushLogResult

/**
 * The push log: a local record of what the distributor delivered and what the
 * app made of it.
 */
interface PushLog {
    /**
     * All logged pushes. An entry stays open until [finished] is called with the same receive time
     * given to [received].
     */
    suspend fun entries(): List<PushLogEntry>

    /** Records a freshly received push; the body may still be unresolved. */
    suspend fun received(entry: PushLogEntry)

    /** Closes the entry received at [receivedAtMillis] with [result]. */
    suspend fun finished(
        receivedAtMillis: Long,
        finishedAtMillis: Long,
        result: PushLogResult,
    )

    suspend fun clear()
}
