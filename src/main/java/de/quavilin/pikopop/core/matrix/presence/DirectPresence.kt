package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.model.UserPresence

/**
 * Welcher Mensch steht hinter einem DM-Eintrag, und wie geht es ihm?
 *
 * Im DM ist der andere einer, im Gruppenchat keiner. Partner und Anfrage kommen
 * hier in *einem* Raum zusammen, ohne Raum-Zustand nachzuladen.
 */
object DirectPresence {

    /** Der Andere in einem DM — oder `null`, wenn es keiner ist. */
    fun partnerOf(room: RoomSummary): String? =
        if (room.isDirect) {
            // `singleOrNull`, nicht `first`: mehr als einer bedeutet kein DM —
            // dann lieber keine Auskunft als eine geratene.
            room.directUserIds.singleOrNull()
        } else {
            // Only the isDirect flag decides this; a room without the flag yields no partner even
            // with exactly one other member, so hintFor shows no box for it.
            null
        }

    /**
     * Die DM-Partner der übergebenen Räume, jeder nur einmal — auch wenn zwei
     * DM-Räume denselben Menschen betreffen.
     */
    fun partnersOf(rooms: List<RoomSummary>): List<String> =
        rooms.mapNotNull { partnerOf(it) }.distinct()

    /**
     * Das Kästchen für diesen Eintrag — oder `null`.
     *
     * `null`, wenn es kein DM ist oder für den Partner keine anzeigbare
     * Anwesenheit vorliegt.
     */
    fun hintFor(room: RoomSummary, presences: Map<String, UserPresence>): PresenceHint? =
        PresenceHints.of(partnerOf(room)?.let { presences[it] })
}
