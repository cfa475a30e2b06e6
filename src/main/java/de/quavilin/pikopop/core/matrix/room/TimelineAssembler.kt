package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Verwandelt eine lückenlose Event-Liste in das, was die Oberfläche zeichnet:
 * Tagestrenner und gruppierte Blasen. Reine Logik — keine Plattform, keine Uhr als
 * Seiteneffekt; "now" wird reingereicht, damit "Heute" testbar bleibt.
 */
public object TimelineAssembler {

    private val dateFormat: DateTimeFormatter =
        DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.GERMAN)

    /**
     * @param ownUserId die eigene MXID; Besitz wird hier entschieden.
     */
    public fun assemble(
        events: List<TimelineEvent>,
        ownUserId: String,
        readMarkerEventId: String?,
        nowMillis: Long,
        zone: ZoneId,
    ): List<TimelineItem> {
        if (events.isEmpty()) return emptyList()
        val today = toLocalDate(nowMillis, zone)
        // Der Marker steht nur, solange danach noch etwas liegt.
        val markerIndex = readMarkerEventId
            ?.let { id -> events.indexOfFirst { it.ref.value == id } }
            ?: -1
        // Hidden when the marker is not found (-1) or sits on the last event. For example, with 5
        // events a marker at index 4 is hidden and one at index 3 is shown.
        val markerVisible = markerIndex in 0 until events.lastIndex
        // Lesebestätigungen je Event-ID.
        val confirmations = ReadConfirmations.place(events, ownUserId)

        val items = mutableListOf<TimelineItem>()
        var previousDate: LocalDate? = null
        var previous: TimelineEvent? = null

        events.forEachIndexed { index, raw ->
            val event = withOwnership(raw, ownUserId)
            val date = toLocalDate(event.timestampMillis, zone)
            val sameDay = date == previousDate
            if (!sameDay) {
                items += TimelineItem.DayDivider(labelFor(date, today), date.toEpochDay())
            }
            // A new day always opens a group, even for the same sender inside the time window.
            val groupStart = !sameDay || (markerVisible && index == markerIndex + 1) ||
                startsNewGroup(previous, event)
            items += TimelineItem.Message(
                event = event,
                showSender = groupStart && !event.isOwn,
                isGroupStart = groupStart,
                isGroupEnd = false, // wird unten gesetzt
                readConfirmation = confirmations[event.ref.value],
            )
            // Inserted after its message, so withGroupEnds ends the group there.
            if (markerVisible && index == markerIndex) items += TimelineItem.ReadMarker
            previous = event
            previousDate = date
        }

        return withGroupEnds(items)
    }

    private fun toLocalDate(millis: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

    private fun labelFor(date: LocalDate, today: LocalDate): String = when (date) {
        today -> "Heute"
        today.minusDays(1) -> "Gestern"
        else -> date.format(dateFormat)
    }

    private fun startsNewGroup(previous: TimelineEvent?, current: TimelineEvent): Boolean {
        if (previous == null) return true
        if (previous.senderId != current.senderId) return true
        // Only a gap strictly above 300000 ms splits the group; exactly five minutes stays
        // grouped. A negative gap from out-of-order timestamps also stays grouped.
        return current.timestampMillis - previous.timestampMillis > GROUPING_WINDOW_MILLIS
    }

    private fun withOwnership(event: TimelineEvent, ownUserId: String): TimelineEvent {
        val isOwn = event.senderId == ownUserId
        // Returns the same instance when the flag is already correct, so no copy is made.
        return if (event.isOwn == isOwn) event else event.copy(isOwn = isOwn)
    }

    private fun withGroupEnds(items: List<TimelineItem>): List<TimelineItem> =
        items.mapIndexed { index, item ->
            if (item !is TimelineItem.Message) return@mapIndexed item
            // Ein Tagestrenner oder Marker darf keine Gruppe verklammern: nach ihm beginnt
            // immer ein neuer Block, also endet der vorige hier.
            val next = items.getOrNull(index + 1)
            // The last message has no next item, so it always ends its group.
            item.copy(isGroupEnd = next !is TimelineItem.Message || next.isGroupStart)
        }

    /** Zeitfenster, in dem gleiche Absender-Folgen als ein Block stehen. */
    public const val GROUPING_WINDOW_MILLIS: Long = 5L * 60L * 1000L
}
