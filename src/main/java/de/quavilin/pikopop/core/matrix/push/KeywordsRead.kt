package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.KeywordRule

/**
 * Ergebnis des Lesens der Stichwörter: gelesen oder nicht zu lesen.
 */
sealed interface KeywordsRead {
    /** Die Stichwörter, ohne Regeln mit Punkt-ID. */
    data class Found(val keywords: List<KeywordRule>) : KeywordsRead

    /** Warum die Stichwörter nicht gelesen werden konnten. */
    data class Unreadable(val reason: String) : KeywordsRead
}
