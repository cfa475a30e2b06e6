package de.quavilin.pikopop.core.matrix.model

/**
 * Created at receipt; finishedAtMillis and result stay null until set.
 */
data class PushLogEntry(
    val receivedAtMillis: Long,
    /** Alter des Prozesses (ms) beim Eingang. */
    val processAgeMillis: Long,
    val finishedAtMillis: Long? = null,
    val result: PushLogResult? = null,
)
