/*
 * Abstracts audio playback of in-memory bytes: play starts at a fractional position and calls back
 * on completion.
 */
package de.quavilin.pikopop.core.media

interface VoiceAudio {
    fun play(
        bytes: ByteArray,
        startFraction: Float,
        onCompletion: () -> Unit,
    ): Result<Unit>

    fun pause()

    fun resume(): Boolean

    fun seekTo(millis: Long)

    /** Null, solange die Dauer unbekannt ist. */
    val durationMillis: Long?

    val positionMillis: Long

    val isPlaying: Boolean

    fun speed(factor: Float)

    fun stop()
}
