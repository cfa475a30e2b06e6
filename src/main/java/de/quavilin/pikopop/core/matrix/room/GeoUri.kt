package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.ceil

private const val DECIMALS = 6

private const val MAX_LATITUDE = 90.0

private const val MAX_LONGITUDE = 180.0

private const val SCHEME = "geo:"

private const val WGS84 = "wgs84"

/** Serialises and parses `geo:` URIs. */
object GeoUri {

    /**
     * Parses a `geo:` URI into a point, or returns null if it does not hold a valid WGS84 point.
     * Unknown parameters are ignored.
     */
    fun parse(uri: String): GeoPoint? {
        if (!uri.startsWith(SCHEME, ignoreCase = true)) return null

        // Anything after '?' is ignored, e.g. "geo:48.1,11.5;u=20?z=3" gives coordinates
        // "48.1,11.5" and parameters {u=20}.
        val body = uri.substring(SCHEME.length).substringBefore('?')
        val parts = body.split(';')
        val coordinates = parts.first().split(',')
        // A third coordinate is accepted but never kept.
        if (coordinates.size !in 2..3) return null

        // A part without '=' maps to an empty value; a repeated key keeps its last value.
        val params = parts.drop(1).associate { part ->
            part.substringBefore('=').trim().lowercase() to part.substringAfter('=', "").trim()
        }
        // Only the WGS84 reference system is accepted; a missing crs means WGS84.
        val crs = params["crs"]
        if (crs != null && crs.lowercase() != WGS84) return null

        val latitude = coordinates[0].trim().toDoubleOrNull() ?: return null
        val longitude = coordinates[1].trim().toDoubleOrNull() ?: return null
        // Only a finite, non-negative uncertainty is kept; an invalid u does not discard the point.
        val uncertainty = params["u"]?.toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0 }

        return GeoPoint(latitude, longitude, uncertainty).takeIf { isValid(it) }
    }

    /** Serialises a point to a `geo:` URI, with the uncertainty rounded up to whole metres. */
    fun of(point: GeoPoint): String = buildString {
        append(SCHEME).append(coordinates(point))
        // For example, 12.1 is written as ";u=13".
        point.uncertaintyMeters?.let { append(";u=").append(ceil(it).toLong()) }
    }

    fun coordinates(point: GeoPoint): String = "${plain(point.latitude)},${plain(point.longitude)}"

    fun isValid(point: GeoPoint): Boolean =
        point.latitude.isFinite() && point.longitude.isFinite() &&
            point.latitude in -MAX_LATITUDE..MAX_LATITUDE &&
            point.longitude in -MAX_LONGITUDE..MAX_LONGITUDE

    /**
     * Rounds half up to six decimals with no exponent: 1.0E-7 becomes "0" and 48.1370001 becomes
     * "48.137".
     */
    private fun plain(value: Double): String =
        BigDecimal.valueOf(value).setScale(DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
