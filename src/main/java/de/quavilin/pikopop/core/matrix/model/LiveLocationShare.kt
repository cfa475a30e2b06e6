package de.quavilin.pikopop.core.matrix.model

/**
 * An active or recently-active live-location share.
 *
 * @property beaconId Identifier of the beacon.
 * @property userId The sharer.
 * @property startedAtMillis Instant (epoch ms) at which the share started.
 * @property durationMillis Declared duration of the share.
 * @property lastLocation The most-recent location update, or `null` if no update has arrived yet.
 */
data class LiveLocationShare(
    val beaconId: String,
    val userId: String,
    val startedAtMillis: Long,
    val durationMillis: Long,
    val lastLocation: LiveLocationPoint?,
) {
    /** Wall-clock instant (epoch ms) at which the share stops being live, clamped to [Long.MAX_VALUE] on overflow. */
    val endsAtMillis: Long
        get() = if (durationMillis > Long.MAX_VALUE - startedAtMillis) Long.MAX_VALUE else startedAtMillis + durationMillis

    /** Whether the beacon is still within its declared live window at [nowMillis]. */
    fun isLiveAt(nowMillis: Long): Boolean = nowMillis < endsAtMillis
}
