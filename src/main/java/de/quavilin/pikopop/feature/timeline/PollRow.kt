package de.quavilin.pikopop.feature.timeline

/**
 * In PollItem.of, votes and share are null together, exactly when results are hidden.
 */
data class PollRow(
    val id: String,
    val text: String,
    /** Stimmen, oder `null`, solange die Ergebnisse noch nicht zu sehen sind. */
    val votes: Int?,
    /** Anteil an allen Stimmen, oder `null` zusammen mit [votes]. */
    val share: Float?,
    val selected: Boolean,
    val winner: Boolean,
    /** Die ganze Zeile für TalkBack, mit Stimme und Rolle. */
    val description: String,
)
