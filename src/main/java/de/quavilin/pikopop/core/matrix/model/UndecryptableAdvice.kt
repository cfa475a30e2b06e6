package de.quavilin.pikopop.core.matrix.model

/**
 * User-facing advice for an undecryptable message, by likely cause.
 */
data class UndecryptableAdvice(
    val title: String,
    val detail: String,
    val remedy: DecryptionRemedy,
    /** Whether the message may still become decryptable later. */
    val repairable: Boolean,
)
