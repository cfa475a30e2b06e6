package de.quavilin.pikopop.core.matrix.room

/**
 * A reported live location: the `geo:` URI of the position, its timestamp in milliseconds and an
 * optional description.
 */
data class LiveLocationBeacon(
    val geoUri: String,
    val timestampMillis: Long,
    val description: String?,
)
