package de.quavilin.pikopop.core.matrix.model

/** Sende-Status einer Nachricht. */
sealed interface SendState {
    /**
     * Sending carries no progress; only Uploading has a fraction, and even that may be null.
     */
    data object Sending : SendState

    data object Sent : SendState

    /** Fehlgeschlagen; [recoverable] zeigt, ob Wiederholen Sinn hat. */
    data class Failed(val reason: String, val recoverable: Boolean) : SendState

    /** Hochladen; [fraction] ist der Fortschritt, falls bekannt. */
    data class Uploading(val fraction: Float?) : SendState
}
