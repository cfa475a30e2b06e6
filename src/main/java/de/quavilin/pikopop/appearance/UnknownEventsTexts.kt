package de.quavilin.pikopop.appearance

/** Texte des Umschalters für unbekannte Ereignisse. */
object UnknownEventsTexts {
    const val LABEL = "Unbekannte Ereignisse ausblenden"

    /**
     * Because this is const, the text is inlined at each use site.
     */
    const val HINT =
        "Blendet im Chatverlauf aus, was Piko Pop nicht anzeigen kann, etwa Umfragen oder Anrufe."
}
