package de.quavilin.pikopop.feature.timeline

/**
 * The actions offered for a message, each with its German label.
 */
enum class MessageAction(val label: String) {
    /**
     * forEvent adds actions in its own order, so reordering these entries does not change the list
     * it returns.
     */
    REPLY("Antworten"),
    COPY("Kopieren"),
    SAVE("Speichern"),
    OPEN_IN_MAPS("In Karten öffnen"),
    ADOPT_STICKER("Sticker übernehmen"),
    EDIT("Bearbeiten"),
    DELETE("Löschen"),
    REACT("Reagieren"),
    STICKER_REPLY("Mit Sticker antworten"),
    STICKER_REACT("Mit Sticker reagieren"),
    RETRY("Erneut senden"),
    DISCARD("Verwerfen"),
    WHY_UNREADABLE("Warum kann ich das nicht lesen?"),
}
