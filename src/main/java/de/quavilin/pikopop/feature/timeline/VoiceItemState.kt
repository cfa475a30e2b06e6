package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.media.VoiceDurationLabel
import de.quavilin.pikopop.core.media.VoicePlaybackProgress
import de.quavilin.pikopop.core.media.VoiceSpeed

/** Pure presentation facts for one voice message. */
data class VoiceItemState(
    /** The bubble's key in the shared voice player. */
    val key: String,
    val playable: Boolean,
    val loading: Boolean,
    val playing: Boolean,
    val failed: Boolean,
    /** The waveform, each bar 0..1. */
    val bars: List<Float>,
    /** How far playback has come, 0..1. */
    val playedFraction: Float,
    /** The elapsed time while playing, else the length. */
    val label: String,
    val speed: VoiceSpeed,
    val durationMillis: Long?,
) {
    /** The bars drawn as played. */
    val playedBars: Int get() = (playedFraction * bars.size).toInt()

    /** How the bubble looks while the user scrubs to [fraction]. */
    fun scrubbedTo(fraction: Float): VoiceItemState = copy(
        playedFraction = fraction,
        label = VoiceDurationLabel.of(VoicePlaybackProgress.millisAt(fraction, durationMillis)),
    )
}
