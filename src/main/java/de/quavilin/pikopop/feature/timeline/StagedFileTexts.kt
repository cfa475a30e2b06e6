package de.quavilin.pikopop.feature.timeline

/**
 * Texte für das Senden einer Datei.
 */
object StagedFileTexts {

    const val CANCEL = "Abbrechen"

    const val CAPTION_LABEL = "Beschreibung (optional)"

    /** Hinweis, dass die Datei unverändert gesendet wird. */
    const val UNCHANGED_HINT =
        "Die Datei geht unverändert hinaus: mit diesem Namen und allem, was in ihr steckt."

    const val UNKNOWN_SIZE = "Größe unbekannt"

    /**
     * The room name is inserted as given, with no escaping or shortening.
     */
    fun title(room: String) = "Datei an $room senden?"
}
