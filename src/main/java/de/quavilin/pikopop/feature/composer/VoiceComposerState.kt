package de.quavilin.pikopop.feature.composer

/**
 * Was die Sprachaufnahme der Eingabezeile tut.
 */
data class VoiceComposerState(
    val phase: VoicePhase = VoicePhase.Idle,
    val elapsedMillis: Long = 0L,
    /** Momentaufnahme der Lautstärke während der Aufnahme, 0..1. Treibt die Waveform. */
    val level: Float = 0f,
    /** Probehören läuft. */
    val playingReview: Boolean = false,
    /** Eine Meldung zur Aufnahme statt Aufnahme selbst, etwa: zu kurz. */
    val message: String? = null,
) {
    /**
     * A message alone keeps the phase Idle, so the composer stays usable while a message such as
     * TOO_SHORT is showing.
     */
    val isRecording: Boolean get() = phase == VoicePhase.Recording

    val isReviewing: Boolean get() = phase == VoicePhase.Review

    /**
     * Ob die Aufnahme die Eingabezeile verdrängt.
     */
    val occupiesComposer: Boolean get() = phase != VoicePhase.Idle
}
