package de.quavilin.pikopop.core.matrix.sendqueue

/**
 * Exponentielles Backoff: attempt 1 → 1 s, 2 → 2 s, 3 → 4 s, 4 → 8 s,
 * danach gedeckelt bei 15 s.
 */
object SendQueueBackoff {
    const val INITIAL_MILLIS: Long = 1000
    const val MAX_MILLIS: Long = 15000

    fun forAttempt(attempt: Int): Long {
        // Zero or negative attempts mean no delay at all.
        if (attempt <= 0) return 0L
        var delay = INITIAL_MILLIS
        // Capping on every doubling keeps the value at 15000, so a large attempt count cannot
        // overflow Long.
        repeat(attempt - 1) { delay = (delay * 2).coerceAtMost(MAX_MILLIS) }
        return delay.coerceAtMost(MAX_MILLIS)
    }
}
