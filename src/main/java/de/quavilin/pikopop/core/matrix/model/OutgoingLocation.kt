/*
 * Holds a geographic point to send, with an optional description that defaults to null.
 */
package de.quavilin.pikopop.core.matrix.model

data class OutgoingLocation(
    val point: GeoPoint,
    val description: String? = null,
)
