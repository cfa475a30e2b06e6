/*
 * Builds the timeline display model for a live location message from the message content, an
 * optionally observed share, the clock and the viewer's own position. of() takes the newest fix
 * from the message and the observed share, and judges liveness from the message content alone.
 * From these two values it derives the status, distance, remaining time and a comma-joined
 * description. The anyLive and wantsOwnPosition helpers scan message items through liveLocationAt
 * for content that is live at a given time.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.TimelineItem

/**
 * Wie ein Live-Standort in der Zeitleiste erscheint.
 */
data class LiveLocationItem(
    val title: String,
    val status: String,
    val coordinates: String?,
    val distance: String?,
    val remaining: String?,
    val live: Boolean,
    val newestPoint: GeoPoint?,
    val mapsLabel: String,
    val canStop: Boolean,
    /** Alle Angaben in einem Satz, durch Kommas getrennt. */
    val description: String,
) {
    companion object {
        fun of(
            content: MessageContent.LiveLocation,
            senderName: String,
            isOwn: Boolean,
            observed: LiveLocationShare?,
            nowMillis: Long,
            ownPosition: GeoPoint?,
        ): LiveLocationItem {
            // If the observed share carries a fix with a later timestamp than the message's own
            // fix, that fix wins.
            val position = newest(content, observed)
            val liveNow = content.isLiveAt(nowMillis)
            val coordinates = position?.point?.let { p -> LocationItem.coordinates(p) }
            // Distance is shown only when the viewer's position is known, the share is still live
            // and someone else sent it.
            val distance = if (ownPosition != null && liveNow && !isOwn) {
                position?.point?.let { p ->
                    LiveLocationTexts.distance(GeoDistance.meters(ownPosition, p))
                }
            } else {
                null
            }
            // Example: ends at 900000 and now is 300000, so 600000 ms are passed on as the
            // remaining time.
            val remaining = if (liveNow) LiveLocationTexts.remaining(content.endsAtMillis - nowMillis) else null
            // Null when neither source has a fix, so the live texts fall back to "noch keine
            // Position".
            val asOf = position?.let { "zuletzt ${LiveLocationTexts.ago(nowMillis - it.timestampMillis)}" }
            val heading = if (isOwn) "Dein Live-Standort" else "Live-Standort von $senderName"
            // listOfNotNull drops a missing distance or remaining time, so no empty parts appear
            // between commas.
            val parts = if (liveNow) {
                listOfNotNull(heading, "live", asOf ?: "noch keine Position", distance, remaining)
            } else {
                listOfNotNull("$heading beendet", coordinates?.let { "letzte Position $it" })
            }
            // The tap hint is appended to the description only when a fix exists.
            return LiveLocationItem(
                title = if (isOwn) "Du" else senderName,
                status = if (liveNow) {
                    "Live · ${asOf ?: "noch keine Position"}"
                } else {
                    "Live-Standort beendet"
                },
                coordinates = coordinates,
                distance = distance,
                remaining = remaining,
                live = liveNow,
                newestPoint = position?.point,
                mapsLabel = content.description ?: senderName,
                canStop = isOwn && liveNow,
                description = (parts + listOfNotNull("in Karten öffnen antippen".takeIf { position != null }))
                    .joinToString(", "),
            )
        }

        /** Der neuere Fix aus der Meldung selbst und der beobachteten Freigabe. */
        fun newest(
            content: MessageContent.LiveLocation,
            observed: LiveLocationShare?,
        ): LiveLocationPoint? =
            listOfNotNull(content.lastLocation, observed?.lastLocation).maxByOrNull { it.timestampMillis }

        fun anyLive(items: List<TimelineItem>, nowMillis: Long): Boolean =
            items.any { liveLocationAt(it, nowMillis) != null }

        /**
         * Also true when a share is live but no live message is shown in the items.
         */
        fun anyLive(
            items: List<TimelineItem>,
            shares: Collection<LiveLocationShare>,
            nowMillis: Long,
        ): Boolean = anyLive(items, nowMillis) || shares.any { it.isLiveAt(nowMillis) }

        /**
         * Nur dann die eigene Position brauchen, wenn die Zeitleiste einen
         * fremden laufenden Live-Standort enthaelt.
         */
        fun wantsOwnPosition(items: List<TimelineItem>, nowMillis: Long): Boolean =
            items.any { liveLocationAt(it, nowMillis) != null && !(it as TimelineItem.Message).event.isOwn }

        /**
         * Yields null for non-message items, so a non-null result guarantees the Message cast in
         * wantsOwnPosition holds.
         */
        private fun liveLocationAt(item: TimelineItem, nowMillis: Long): MessageContent.LiveLocation? =
            ((item as? TimelineItem.Message)?.event?.content as? MessageContent.LiveLocation)
                ?.takeIf { it.isLiveAt(nowMillis) }
    }
}
