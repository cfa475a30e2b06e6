package de.quavilin.pikopop.core.media

/**
 * Pure playback bookkeeping for chat voice messages, keyed by the message's
 * on-disk path so that progress is only reported for the active key.
 *
 * [speed] is the user's playback-speed choice ([VoiceSpeed]); every transition
 * below keeps it.
 *
 * Contract:
 * - [loadingAt] while the bytes are decoded and the player prepared; progress
 *   stays rewound.
 * - [playingAt] once the file started; progress fills from 0.
 * - [heldFor] for the active key while nothing is loading or failed for it.
 * - [failedAt] when a file cannot be played; it is remembered in [failedKey].
 */
data class VoicePlaybackState(
    val key: String? = null,
    val playing: Boolean = false,
    val loading: Boolean = false,
    val positionMillis: Long = 0L,
    val failedKey: String? = null,
    val speed: VoiceSpeed = VoiceSpeed.DEFAULT,
) {
    /** Nothing plays at all; only [speed] is kept. */
    fun idle() = copy(
        key = null,
        playing = false,
        loading = false,
        positionMillis = 0,
        failedKey = null,
    )

    /** [candidate] is being decoded and prepared before playback starts. */
    fun loadingAt(candidate: String) = copy(
        key = candidate,
        playing = false,
        loading = true,
        positionMillis = 0,
        failedKey = null,
    )

    /** [candidate] is playing; progress starts from 0. */
    fun playingAt(candidate: String) = copy(
        key = candidate,
        playing = true,
        loading = false,
        positionMillis = 0,
        failedKey = null,
    )

    /** [candidate] could not be played. */
    fun failedAt(candidate: String) = copy(
        key = candidate,
        playing = false,
        loading = false,
        positionMillis = 0,
        failedKey = candidate,
    )

    /**
     * True only for the active key, so another message never reads as playing while this one
     * plays.
     */
    fun playingFor(candidate: String): Boolean = playing && key == candidate

    /**
     * Like playingFor, only the active key reports loading.
     */
    fun loadingFor(candidate: String): Boolean = loading && key == candidate

    /** [candidate]'s displayed position: the live one only while it is the active key. */
    fun positionFor(candidate: String): Long =
        if (key == candidate) positionMillis else 0

    /**
     * Reads failedKey, not key: a failure stays reported until idle, loadingAt or playingAt clears
     * it.
     */
    fun failedFor(candidate: String): Boolean = failedKey == candidate

    /**
     * [candidate] is the active key and neither loading nor failed. Loading and
     * failure states are reported separately ([loadingFor]/[failedFor]).
     */
    fun heldFor(candidate: String): Boolean =
        key == candidate && !loading && failedKey != candidate
}
