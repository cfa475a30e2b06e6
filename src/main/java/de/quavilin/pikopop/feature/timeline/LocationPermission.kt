package de.quavilin.pikopop.feature.timeline

/** Interprets what the location-permission sheet came back with. */
object LocationPermission {

    /** Null when nothing was granted and nothing may be sent. */
    fun precision(fine: Boolean, coarse: Boolean): LocationPrecision? = when {
        // Fine wins when both are granted.
        fine -> LocationPrecision.Precise
        coarse -> LocationPrecision.Approximate
        else -> null
    }
}
