package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.MessageContent
import java.util.Locale

/** Points the eye at the map a tap would open. */
private const val OPEN_HINT = "in Karten öffnen antippen"

/** The display-ready caption of an `m.location` message. */
data class LocationItem(
    /** The description, or "Standort" without one. */
    val title: String,
    /** The point spelled as text, or null when nothing could be read off it. */
    val coordinates: String?,
    /** Whether a tap has anywhere to go. */
    val openable: Boolean,
    /** The whole caption. */
    val description: String,
) {
    companion object {

        fun of(content: MessageContent.Location): LocationItem {
            // Null only when the message has no point; any point can be formatted.
            val coordinates = content.point?.let(::coordinates)
            // The caption prefixes the description with "Standort", while the title keeps it bare.
            val label = content.description
                ?.let { "Standort $it" }
                ?: "Standort"
            // Example: description "Bahnhof" at 52.52, 13.405 gives "Standort Bahnhof, 52.52000,
            // 13.40500, in Karten öffnen antippen". Without a point, the caption ends in "Position
            // nicht lesbar" and has no hint.
            return LocationItem(
                title = content.description ?: "Standort",
                coordinates = coordinates,
                openable = content.point != null,
                description = listOfNotNull(
                    label,
                    coordinates ?: "Position nicht lesbar",
                    OPEN_HINT.takeIf { content.point != null },
                ).joinToString(", "),
            )
        }

        /** Five decimal places, with a dot whatever the locale. */
        fun coordinates(point: GeoPoint): String =
            String.format(Locale.ROOT, "%.5f, %.5f", point.latitude, point.longitude)
    }
}
