package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint

/** Mean Earth radius, meters—close enough for a small-distance haversine estimate. */
private const val EARTH_RADIUS_METERS = 6_371_000.0

/**
 * Great-circle distance between two geographic points, in meters, by the haversine formula.
 */
internal object GeoDistance {
    fun meters(
        from: GeoPoint,
        to: GeoPoint,
    ): Double {
        val fromLatRadians = Math.toRadians(from.latitude)
        val toLatRadians = Math.toRadians(to.latitude)
        val deltaLatRadians = toLatRadians - fromLatRadians
        val deltaLonRadians = Math.toRadians(to.longitude - from.longitude)

        val haversine =
            Math.sin(deltaLatRadians / 2.0) * Math.sin(deltaLatRadians / 2.0) +
                Math.cos(fromLatRadians) * Math.cos(toLatRadians) *
                Math.sin(deltaLonRadians / 2.0) * Math.sin(deltaLonRadians / 2.0)
        // Rounding can push the sum just outside 0..1, and sqrt or asin would then return NaN.
        val clampedHaversine = haversine.coerceIn(0.0, 1.0)

        // Example: one degree of latitude gives 6,371,000 × π/180 ≈ 111,195 meters.
        return EARTH_RADIUS_METERS * (2 * Math.asin(Math.sqrt(clampedHaversine)))
    }
}
