/*
 * One reader of a message as listed in ReadConfirmation, with an optional read time.
 */
package de.quavilin.pikopop.core.matrix.model

data class ReadReceipt(
    val userId: String,
    val displayName: String,
    val atMillis: Long?,
)
