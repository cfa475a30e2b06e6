package de.quavilin.pikopop.feature.composer

import de.quavilin.pikopop.core.matrix.model.EventRef

/**
 * Was die Eingabezeile gerade tut. Genau einer von drei Zuständen, nicht zwei Booleans die sich
 * ausschließen könnten.
 */
sealed interface ComposerMode {

    /** Normales Schreiben, der Regelfall. */
    data object Write : ComposerMode

    /**
     * Antworten auf eine konkrete Nachricht.
     *
     * Name des Absenders und Auszug werden beim Start der Antwort festgehalten.
     */
    data class Reply(
        val target: EventRef,
        val senderName: String,
        val excerpt: String,
    ) : ComposerMode

    /** Die eigene Nachricht aendern. */
    data class Edit(val target: EventRef) : ComposerMode
}
