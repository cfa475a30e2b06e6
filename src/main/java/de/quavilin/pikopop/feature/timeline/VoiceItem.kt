package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.VoicePlaybackProgress
import de.quavilin.pikopop.core.media.VoicePlaybackState
import de.quavilin.pikopop.core.media.VoiceWaveform

/**
 * Presentation facts for one voice message, from its content and the shared player's state.
 */
object VoiceItem {
    /** Bars of the waveform in a bubble. */
    const val BAR_COUNT = 40

    fun of(key: String, content: MessageContent.VoiceMessage, playback: VoicePlaybackState): VoiceItemState {
        val playing = playback.playingFor(key)
        val position = playback.positionFor(key)
        return VoiceItemState(
            key = key,
            playable = content.source != null,
            loading = playback.loadingFor(key),
            playing = playing,
            failed = playback.failedFor(key),
            bars = VoiceWaveform.bars(content.waveform, BAR_COUNT),
            playedFraction = VoicePlaybackProgress.fraction(position, content.durationMillis),
            label = VoicePlaybackProgress.label(position, content.durationMillis, playing),
            speed = playback.speed,
            durationMillis = content.durationMillis,
        )
    }

    /** The fraction of the waveform at [x] on a surface [width] pixels wide, 0..1. */
    fun fractionAt(x: Float, width: Int): Float = if (width <= 0) 0f else (x / width).coerceIn(0f, 1f)
}
