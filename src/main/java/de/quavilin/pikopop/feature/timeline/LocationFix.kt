package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint

/** One fix, with the precision it was taken at. */
data class LocationFix(val point: GeoPoint, val precision: LocationPrecision)
