package de.quavilin.pikopop.core.matrix.model

/**
 * A message send, keyed by [id]. [composedAtMillis] is when the message was composed,
 * [attempts] counts the tries so far, [lastReason] holds the last failure, [recoverable] tells
 * whether the send may still be retried, and [nextAttemptAtMillis] is when the next attempt may
 * run (by default right at [composedAtMillis]).
 */
data class PendingSend(
    val id: String,
    // The room the send was attempted in.
    val roomId: String,
    val body: String,
    val composedAtMillis: Long,
    val attempts: Int = 0,
    val lastReason: String? = null,
    val recoverable: Boolean = true,
    val nextAttemptAtMillis: Long = composedAtMillis,
)
