package de.quavilin.pikopop.feature.timeline

/** How exact a point may be. */
enum class LocationPrecision {
    /**
     * LocationPermission yields this for fine access and Approximate for coarse-only access.
     */
    Precise,
    Approximate,
}
