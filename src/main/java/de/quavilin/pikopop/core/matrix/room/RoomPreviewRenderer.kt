/*
 * Turns a room's latest event into a single-line subtitle for the room list. render picks either a
 * fixed label or the event's own text by event type, squeezes free text through oneLine, and hands
 * the result to withSender. withSender prefixes the sender only in rooms with more than two
 * members. The object holds no state.
 */
package de.quavilin.pikopop.core.matrix.room

/**
 * Rendert eine Raumvorschau zu einer Subzeile. Bei mehr als zwei Mitgliedern wird der
 * Sendername vorangestellt. Freie Texteingaben werden auf eine Zeile normalisiert.
 */
internal object RoomPreviewRenderer {
    // Feste Vorschautexte für Ereignisse ohne eigenen Text.
    const val IMAGE = "Bild"
    const val VIDEO = "Video"
    const val AUDIO = "Sprachnachricht"
    const val FILE = "Datei"
    const val STICKER = "Sticker"
    const val UNDECRYPTABLE = "Nachricht kann nicht entschlüsselt werden"
    const val EMPTY = "Noch keine Nachrichten"

    fun render(event: LatestEvent, memberCount: Int): String {
        // Three or more members count as a group: with sender "Ana" and body "Hi\n there", 3
        // members give "Ana: Hi there" and 2 members give "Hi there".
        val groupMessage = memberCount > 2
        // An image caption that is null or blank after oneLine falls back to IMAGE.
        return when (event) {
            is LatestEvent.TextMessage ->
                withSender(event.senderName, oneLine(event.body), groupMessage)
            is LatestEvent.Image ->
                withSender(
                    event.senderName,
                    event.caption?.let(::oneLine)?.takeIf(String::isNotBlank) ?: IMAGE,
                    groupMessage,
                )
            is LatestEvent.Video -> withSender(event.senderName, VIDEO, groupMessage)
            is LatestEvent.Audio -> withSender(event.senderName, AUDIO, groupMessage)
            is LatestEvent.File -> withSender(event.senderName, FILE, groupMessage)
            is LatestEvent.Sticker -> withSender(event.senderName, STICKER, groupMessage)
            is LatestEvent.Undecryptable ->
                withSender(event.senderName, UNDECRYPTABLE, groupMessage)
            is LatestEvent.Other ->
                withSender(event.senderName, oneLine(event.description), groupMessage)
            // An empty room never gets a sender prefix, whatever the member count.
            LatestEvent.None -> EMPTY
        }
    }

    /**
     * A blank senderName yields the bare body even in groups, so no lone ": " appears.
     */
    private fun withSender(senderName: String, body: String, prefixSender: Boolean): String =
        if (prefixSender && senderName.isNotBlank()) "${senderName}: $body" else body

    /** Reduziert Zeilenumbrüche und ihre Umgebungswhitespace auf ein Leerzeichen. */
    private fun oneLine(body: String): String = body.replace(Regex("\\s*\\R+\\s*"), " ").trim()
}
