package de.quavilin.pikopop.core.matrix.model

/** A geographic point; [uncertaintyMeters] is the optional accuracy radius in meters. */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
    val uncertaintyMeters: Double? = null,
)
