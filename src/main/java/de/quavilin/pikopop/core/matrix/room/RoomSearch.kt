package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.RoomSummary
import java.text.Normalizer
import java.util.Locale

/**
 * Suche über die Raumliste nach Anzeigename, Raum-Alias und direkten Anwendernamen.
 *
 * Die Abfrage und die durchsuchten Texte werden auf Kleinschreibung, ß→ss und diakritische
 * Zeichen vereinheitlicht, sodass z. B. „Köln"/„koln" und „Straße"/„strasse" treffen.
 */
internal object RoomSearch {
    /** Vereinheitlicht einen Text für den Vergleich bzw. die Abfrage. */
    fun normalize(raw: String): String = Normalizer.normalize(
        raw.trim()
            .lowercase(Locale.ROOT)
            .replace("ß", "ss"),
        Normalizer.Form.NFD,
    )
        .filterNot { Character.getType(it) == Character.NON_SPACING_MARK.toInt() }

    /**
     * Prüft, ob der Name, ein Raum-Alias oder eine direkte Nutzer-ID die bereits normalisierte
     * [normalizedQuery] enthält.
     */
    fun matches(room: RoomSummary, normalizedQuery: String): Boolean =
        room.searchableTextOf().any { it.contains(normalizedQuery) }

    /** Die normalisierten Texte, in denen gesucht wird: Anzeigename, Aliase und direkte Nutzer-IDs. */
    private fun RoomSummary.searchableTextOf(): List<String> = buildList {
        // Every text is normalized like the query, so both sides compare in one form. An empty
        // normalized query matches every room, since every string contains the empty string.
        add(normalize(displayName))
        aliases.forEach { add(normalize(it)) }
        directUserIds.forEach { add(normalize(it)) }
    }
}
