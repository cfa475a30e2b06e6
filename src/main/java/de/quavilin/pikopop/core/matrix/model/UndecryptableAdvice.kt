package de.quavilin.pikopop.core.matrix.model

/**
 * User-facing advice for an undecryptable message, by likely cause.
 */
data class UndecryptableAdvice(
    val headline: String,
    val explanation: String,
    val remedy: DecryptionRemedy,
    /** Whether the message may still become decryptable later. */
    val canStillDecrypt: Boolean,
)
