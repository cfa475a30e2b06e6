package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.LiveLocationPoint
import de.quavilin.pikopop.core.matrix.model.MessageContent

/**
 * Erzeugung und SDK‑freie Kernlogik des Live‑Standorts. Plattform‑ / SDK‑Typen enden in
 * [LiveLocationBeacon].
 */
object LiveLocationContentMapping {

    /**
     * Bildet eine Live‑Standort‑Karteneinheit ab. Die neueste Position wird aus der
     * [beacons]‑Liste nach dem größten Zeitstempel gewählt; ohne parsebaren `geo:`‑Beacon
     * bleibt die Einheit gültig, zeigt aber noch keine Position.
     */
    fun of(
        live: Boolean,
        startedAtMillis: Long,
        durationMillis: Long,
        description: String?,
        beacons: List<LiveLocationBeacon>,
    ): MessageContent.LiveLocation {
        // Blank or whitespace-only descriptions become null, so "" and "  " are treated as no
        // description.
        val cleanDescription = description?.trim()?.ifBlank { null }
        return MessageContent.LiveLocation(
            description = cleanDescription,
            live = live,
            startedAtMillis = startedAtMillis,
            durationMillis = durationMillis,
            lastLocation = newestPoint(beacons),
        )
    }

    /**
     * Returns null for an empty list or when no beacon parses. On equal timestamps, maxByOrNull
     * keeps the first such beacon in list order.
     */
    private fun newestPoint(beacons: List<LiveLocationBeacon>): LiveLocationPoint? = beacons
        .mapNotNull { beacon ->
            // Beacons ohne parsebare geo:-URI werden übersprungen.
            val point = GeoUri.parse(beacon.geoUri) ?: return@mapNotNull null
            // Beacon descriptions get the same trim-and-blank-to-null rule as the unit's own
            // description.
            LiveLocationPoint(
                point = point,
                timestampMillis = beacon.timestampMillis,
                description = beacon.description?.trim()?.ifBlank { null },
            )
        }
        .maxByOrNull { it.timestampMillis }
}
