package de.quavilin.pikopop.core.matrix.room

/** Was bei einem erneuten Versuch zu tun ist. */
sealed interface SendRetry {

    /**
     * Wiederherstellbare lokale Leiche: die Warteschlange selbst nochmal antreiben.
     * Der Eintrag existiert, muss nur neu versucht werden.
     */
    data object ReviveQueue : SendRetry

    /**
     * Endgültig ausgefallen: als neue Nachricht absenden — mit exakt dem, was eben
     * selbst nicht ankam. Derselbe Text, der Antwort-Bezug, sofern noch verfügbar.
     */
    data class Resend(val body: String, val inReplyToEventId: String?) : SendRetry

    /** Nichts, was hier anzubieten wäre; [reason] nennt den Grund. */
    data class Impossible(val reason: String) : SendRetry
}
