package de.quavilin.pikopop.core.matrix.model

/**
 * A live-location share recorded for a room: the beacon that identifies it and the time, in
 * milliseconds, at which it ends.
 */
public data class RecordedLiveLocation public constructor(
    public val roomId: String,
    public val beaconId: String,
    public val endsAtMillis: Long,
)
