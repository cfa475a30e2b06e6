/*
 * Models where the live-location banner points as a sealed choice: no position, a row by its
 * index, or a labeled map point.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint

/** Where the live-location banner points, if anywhere. */
sealed interface LiveLocationBannerTarget {
    data object NoPosition : LiveLocationBannerTarget

    data class Row(val index: Int) : LiveLocationBannerTarget

    data class Maps(val point: GeoPoint, val label: String) : LiveLocationBannerTarget
}
