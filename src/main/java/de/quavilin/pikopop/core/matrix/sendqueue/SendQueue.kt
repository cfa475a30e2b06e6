package de.quavilin.pikopop.core.matrix.sendqueue

import kotlinx.coroutines.flow.Flow

/** Sende-Warteschlange: lässt sich aktivieren und meldet raumbezogene Probleme. */
interface SendQueue {
    /**
     * Failure is reported through the Result, so callers must check it rather than assume the
     * queue is active.
     */
    suspend fun enable(): Result<Unit>
    /**
     * Each problem names its room and carries a reason text.
     */
    fun problems(): Flow<SendQueueProblem>
}
