package de.quavilin.pikopop.feature.timeline

/** A live location share started by this user in a room. */
data class OwnLiveLocation(
    val roomId: String,
    val roomName: String,
    val beaconId: String,
    val precision: LocationPrecision,
    val startedAtMillis: Long,
    val durationMillis: Long,
) {
    /**
     * For example, a start of 1_000 and a duration of 60_000 ends at 61_000.
     */
    val endsAtMillis: Long get() = startedAtMillis + durationMillis
}
