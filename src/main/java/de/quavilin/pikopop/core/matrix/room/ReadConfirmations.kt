package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.ReadReceipt
import de.quavilin.pikopop.core.matrix.model.ReadConfirmation
import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/**
 * Die reine Kernlogik der Lesebestätigung: ordnet den Lesestand anderer Nutzer der jüngsten
 * eigenen, serverbestätigten Nachricht bis zu diesem Stand zu. Unabhängig von jedem SDK-Typ.
 */
object ReadConfirmations {

    /**
     * Liefert je eigener Nachricht (Schlüssel: Event-ID) die Leser, deren jüngster Lesestand
     * auf oder hinter dieser Nachricht, aber vor der nächsten eigenen Nachricht liegt,
     * sortiert nach Anzeigenamen.
     */
    fun place(events: List<TimelineEvent>, ownUserId: String): Map<String, ReadConfirmation> {
        val frontiers = frontiersOf(events, ownUserId)
        // Both early returns yield an empty map when nobody else has read or no own message is
        // server-confirmed.
        if (frontiers.isEmpty()) return emptyMap()
        val ownConfirmable = indicesOfConfirmableOwnMessages(events, ownUserId)
        if (ownConfirmable.isEmpty()) return emptyMap()
        // Each reader goes to the last confirmable own message at or before their read position.
        // For example, with own messages at 2 and 5, a reader at 4 lands on 2. Readers positioned
        // before every such message are dropped.
        return frontiers
            .mapNotNull { (reader, index) -> ownConfirmable.lastOrNull { it <= index }?.let { it to reader } }
            .groupBy({ it.first }, { it.second })
            .mapKeys { (index, _) -> events[index].ref.value }
            .mapValues { (_, readers) -> ReadConfirmation(readers.sortedBy { it.displayName }) }
    }

    // Je fremdem Leser der Index des spätesten Events, an dem seine Lesebestätigung hängt;
    // spätere Einträge überschreiben frühere.
    private fun frontiersOf(
        events: List<TimelineEvent>,
        ownUserId: String,
    ): List<Pair<ReadReceipt, Int>> {
        // Events are scanned in order and keyed by user ID, so a reader seen at several events
        // keeps only the highest index. The own user is never included.
        val latest = linkedMapOf<String, Pair<ReadReceipt, Int>>()
        events.forEachIndexed { index, event ->
            event.readBy.forEach { reader ->
                if (reader.userId != ownUserId) latest[reader.userId] = reader to index
            }
        }
        return latest.values.toList()
    }

    // Indizes eigener Nachrichten, die bereits eine Server-Referenz haben; nur diese
    // können Lesebestätigungen erhalten.
    private fun indicesOfConfirmableOwnMessages(
        events: List<TimelineEvent>,
        ownUserId: String,
    ): List<Int> = events.withIndex()
        .filter { (_, event) -> event.senderId == ownUserId && event.ref is EventRef.Remote }
        .map { it.index }
}
