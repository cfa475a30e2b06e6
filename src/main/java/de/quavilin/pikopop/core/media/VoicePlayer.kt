package de.quavilin.pikopop.core.media

import android.media.MediaPlayer

/**
 * [VoiceAudio] backed by the platform `MediaPlayer`.
 */
class VoicePlayer : VoiceAudio {
    private var player: MediaPlayer? = null
    /**
     * Kept across players so every play() and resume() re-applies the chosen speed.
     */
    private var speed: Float = VoiceSpeed.DEFAULT.factor

    /** Any player error reads as not playing. */
    override val isPlaying: Boolean
        get() = runCatching { player?.isPlaying == true }.getOrDefault(false)

    override val positionMillis: Long
        get() = runCatching { player?.currentPosition?.toLong() }.getOrNull() ?: 0

    /**
     * A zero or negative duration, or any error, reads as unknown (null).
     */
    override val durationMillis: Long?
        get() = runCatching { player?.duration?.toLong() }.getOrNull()?.takeIf { it > 0 }

    override fun play(
        bytes: ByteArray,
        startFraction: Float,
        onCompletion: () -> Unit,
    ): Result<Unit> {
        return runCatching {
            // Any earlier player is stopped and released first, so at most one MediaPlayer is
            // held.
            stop()
            // Assigned before setup so that onFailure's stop() also releases a player whose setup
            // threw.
            val newPlayer = MediaPlayer().also { player = it }
            // Errors thrown by the completion callback are swallowed.
            newPlayer.setOnCompletionListener { runCatching { onCompletion() } }
            newPlayer.setDataSource(ByteArrayMediaDataSource(bytes))
            newPlayer.prepare()
            seekToFraction(newPlayer, startFraction)
            newPlayer.start()
            // Must follow start(), because applySpeed skips a player that is not playing.
            applySpeed()
        }.onFailure { stop() }
    }

    /** Android applies the speed via `PlaybackParams`, only while playing. */
    override fun speed(factor: Float) {
        speed = factor
        applySpeed()
    }

    private fun applySpeed() {
        // A param error must not surface to the caller.
        runCatching {
            val current = player?.takeIf { it.isPlaying } ?: return@runCatching
            current.playbackParams = current.playbackParams.setSpeed(speed)
        }
    }

    override fun seekTo(millis: Long) {
        runCatching {
            player?.seekTo(millis, MediaPlayer.SEEK_CLOSEST)
        }
    }

    private fun seekToFraction(target: MediaPlayer, fraction: Float) {
        // A fraction of 0 or less starts at the beginning without seeking. A seek error is
        // swallowed and start() still runs.
        if (fraction <= 0f) return
        runCatching {
            VoicePlaybackProgress.millisAt(fraction, target.duration.toLong())
                ?.let { target.seekTo(it, MediaPlayer.SEEK_CLOSEST) }
        }
    }

    override fun pause() {
        runCatching {
            player?.takeIf { it.isPlaying }?.pause()
        }
    }

    /** Restarts the current player and re-applies the chosen speed; false without a player. */
    override fun resume(): Boolean {
        return runCatching {
            val current = player
            current?.start()
            // True only when a player existed and start() did not throw; applySpeed runs only
            // then.
            current != null
        }.onSuccess { applySpeed() }
            .getOrDefault(false)
    }

    /** [player] is nulled before the old instance is torn down. */
    override fun stop() {
        val current = player
        player = null
        runCatching { current?.stop() }
        runCatching { current?.release() }
    }
}
