package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.MessageContent

/**
 * Erzeugung und SDK-freie Kernlogik des Einmalstandorts. Ausgangspunkt ist die
 * geo:-URI; Plattform-Typen enden in [GeoPoint].
 */
object LocationContentMapping {
    /**
     * Bildet eine Standortnachricht ab; ein parsebares `geo:`-URI wird als Punkt
     * mitgeführt, die rohe URI bleibt in jedem Fall erhalten.
     */
    fun of(geoUri: String, description: String?): MessageContent.Location = MessageContent.Location(
        description = description?.trim()?.ifBlank { null },
        point = GeoUri.parse(geoUri),
        geoUri = geoUri,
    )

    /** Fallback-Text: Beschreibung bzw. „Standort" plus geo:-URI des Punkts. */
    fun body(point: GeoPoint, description: String?): String {
        // A null or blank description falls back to "Standort", so the label is never empty.
        val label = description?.trim()?.ifBlank { null } ?: "Standort"
        // The URI text is rebuilt from the point via GeoUri.of, not taken from any raw input.
        return "$label: ${GeoUri.of(point)}"
    }
}
