package de.quavilin.pikopop.core.matrix.model

/** One live-location position with its timestamp. */
data class LiveLocationPoint(
    val point: GeoPoint,
    val timestampMillis: Long,
    val description: String? = null,
)
