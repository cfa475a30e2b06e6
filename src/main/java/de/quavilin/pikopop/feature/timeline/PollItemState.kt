package de.quavilin.pikopop.feature.timeline

/** Was das Umfragen-Bauteil zeigt. */
data class PollItemState(
    val question: String,
    val rows: List<PollRow>,
    /** `true` erlaubt mehrere Antworten, `false` genau eine. */
    val multiple: Boolean,
    /** `false` heißt: keine Stimmenzahlen und keine Anteile. */
    val resultsShown: Boolean,
    val ended: Boolean,
    val canVote: Boolean,
    val canEnd: Boolean,
    /** Wie viele Antworten erlaubt sind und ob die Ergebnisse bis zum Ende verborgen bleiben. */
    val rule: String,
    /** Die Zahl der Stimmen, nach dem Ende mit „Beendet“ davor. */
    val status: String,
)
