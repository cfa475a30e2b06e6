package de.quavilin.pikopop.feature.composer

/**
 * Aktionen des Sprachaufnahme-Feldes. Ein Bündel statt einzelner Parameter.
 */
data class VoiceComposerCallbacks(
    val onStartRecording: () -> Unit,
    val onStopRecording: () -> Unit,
    /** Verwerfen: Aufnahme wegwerfen. */
    val onDiscardRecording: () -> Unit,
    val onToggleReview: () -> Unit,
    /** Absenden der Aufnahme. */
    val onSendRecording: () -> Unit,
    /** Eine Meldung zur Sprachaufnahme ist gesehen. */
    val onMessageAcknowledged: () -> Unit,
)
