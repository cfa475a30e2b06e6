package de.quavilin.pikopop.core.matrix.link

/**
 * Die Texte des Teilen-Sheets.
 */
object ShareTexts {
    const val SEARCH_ROOMS = "Chat suchen — Name, Alias oder @wer"

    const val PICK_ROOM = "In welchen Chat?"

    const val NO_ROOMS = "Es gibt noch keinen Chat, in den das passt"

    /**
     * Anders als [NO_ROOMS]: die Suche nach [query] fand keinen Chat.
     */
    fun nothingFound(query: String) = "„$query“ passt gerade kein Chat"
    const val CLEAR_SEARCH = "Suche leeren"

    const val LOADING_ROOMS = "Deine Chats sind noch unterwegs …"

    const val UNREADABLE = "Das geteilte Bild konnte nicht gelesen werden"
    const val UNSUPPORTED = "Das kann Piko Pop nicht senden"
}
