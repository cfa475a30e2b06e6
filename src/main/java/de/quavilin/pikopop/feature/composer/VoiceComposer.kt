package de.quavilin.pikopop.feature.composer

import kotlin.ranges.coerceIn

/**
 * Reine Regeln des Sprachaufnahme-Zustands. Keine Audio-APIs, keine Uhr: nur „was folgt aus diesem
 * Ereignis".
 */
object VoiceComposer {

    /** Meldung für zu kurze Aufnahmen. */
    const val TOO_SHORT = "Zu kurz für eine Sprachnachricht"

    /**
     * Aufnahme läuft, bei null Sekunden.
     */
    fun started() = VoiceComposerState(phase = VoicePhase.Recording)

    /**
     * Ein Taktimpuls während der Aufnahme: Dauer und Pegel werden übernommen.
     *
     * Keine Wirkung ohne laufende Aufnahme.
     */
    fun ticked(state: VoiceComposerState, elapsedMillis: Long, level: Float): VoiceComposerState {
        // Late ticks after stopping are dropped, so they cannot overwrite the review duration.
        if (state.phase != VoicePhase.Recording) return state

        // Out-of-range levels are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        return state.copy(elapsedMillis = elapsedMillis, level = level.coerceIn(0f, 1f))
    }

    /**
     * Aufnahme beendet. Eine zu kurze Aufnahme endet mit [TOO_SHORT], sonst geht es zum Probehören.
     */
    fun stopped(
        state: VoiceComposerState,
        durationMillis: Long,
        tooShort: Boolean,
    ): VoiceComposerState {
        // A duplicate stop is ignored instead of resetting a running review.
        if (state.phase != VoicePhase.Recording) return state
        // Goes back to Idle with zero duration; only the message remains.
        if (tooShort) return VoiceComposerState(message = TOO_SHORT)

        // A fresh state: level and playback are reset, and the caller's duration replaces the last
        // tick.
        return VoiceComposerState(phase = VoicePhase.Review, elapsedMillis = durationMillis)
    }

    /** Probehören an oder aus; nur während der Prüfung. */
    fun reviewPlaying(state: VoiceComposerState, playing: Boolean): VoiceComposerState {
        if (state.phase != VoicePhase.Review) return state

        return state.copy(playingReview = playing)
    }

    /** Raus. Danach ist die Eingabezeile wieder da. */
    fun discarded() = VoiceComposerState()

    /** Die Aufnahme kam erst gar nicht los. */
    fun refused(message: String) = VoiceComposerState(message = message)

    /**
     * Eine Meldung ist gesehen und wird entfernt.
     */
    fun acknowledged(state: VoiceComposerState) = state.copy(message = null)
}
