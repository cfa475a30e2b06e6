package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.PushLogEntry
import de.quavilin.pikopop.core.matrix.model.PushLogResult

/**
 * Pure updates to the "last pushes" log.
 *
 * An entry begins unfinished (`result == null`) when a push notification is received and is
 * completed later with its result. Every update returns a new list rather than mutating one
 * entry in place.
 */
internal object PushLogEntries {

    /** [entries] with [entry] (result still unknown) newest first, capped at the log size. */
    fun received(entries: List<PushLogEntry>, entry: PushLogEntry): List<PushLogEntry> =
        (listOf(entry) + entries).take(PUSH_LOG_CAPACITY)

    /**
     * [entries] with the open entry — the one received at [receivedAtMillis] and still
     * unfinished — completed with [result] at [finishedAtMillis]. Unchanged when no such
     * entry exists.
     */
    fun finished(
        entries: List<PushLogEntry>,
        receivedAtMillis: Long,
        finishedAtMillis: Long,
        result: PushLogResult,
    ): List<PushLogEntry> {
        // Only an unfinished entry matches, so a second result for the same receive time never
        // overwrites a completed entry. If two open entries share the time, the first one, which
        // is the newest, is completed.
        val index = entries.indexOfFirst {
            it.receivedAtMillis == receivedAtMillis && it.result == null
        }
        // Returns the same list instance, not a copy.
        if (index < 0) return entries
        // Copies first so the caller's list is left untouched.
        return entries.toMutableList().also { updated ->
            updated[index] = updated[index].copy(
                finishedAtMillis = finishedAtMillis,
                result = result,
            )
        }
    }
}
