package de.quavilin.pikopop.core.matrix.model

/**
 * Upper bound of voice waveform amplitude values.
 */
object VoiceAmplitude {
    /**
     * A const, so it is usable in annotations and other compile-time constants.
     */
    const val MAX = 1024
}
