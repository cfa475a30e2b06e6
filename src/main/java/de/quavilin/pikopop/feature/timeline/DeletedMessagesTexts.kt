package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/** Baut den deutschen Zusammenfassungstext einer Löschgruppe. */
object DeletedMessagesTexts {
    /**
     * @return z. B. "Du hast 2 Nachrichten gelöscht, BOB hat eine Nachricht
     *   gelöscht" – ein Satzteil je Absender, in der Reihenfolge des ersten Auftretens.
     */
    fun sentence(events: List<TimelineEvent>): String =
        events
            .groupBy { it.senderId }
            .values
            .joinToString(", ") { clause(it.first(), it.size) }

    /**
     * Only the group's first event decides isOwn and the shown name; count is the group size, so
     * it is always at least one.
     */
    private fun clause(
        sender: TimelineEvent,
        count: Int,
    ): String {
        val amount = if (count == 1) "eine Nachricht" else "$count Nachrichten"
        return if (sender.isOwn) "Du hast $amount gelöscht" else "${sender.senderName} hat $amount gelöscht"
    }
}
