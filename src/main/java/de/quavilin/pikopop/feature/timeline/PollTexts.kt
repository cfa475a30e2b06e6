/*
 * Fixed German wording for writing, showing and ending a poll, plus helpers that put counts or
 * names into text. PollItem builds a poll's rule, status and TalkBack row descriptions from these
 * pieces.
 */
package de.quavilin.pikopop.feature.timeline

/** Pikopops Wortwahl zur Umfrage. */
object PollTexts {
    const val QUESTION_LABEL = "Frage"

    const val ADD_ANSWER = "Antwort hinzufügen"

    const val REMOVE_ANSWER = "Antwort entfernen"

    const val SEND = "Senden"

    const val SINGLE = "Eine Antwort"

    const val MULTIPLE_OPTION = "Mehrere Antworten erlauben"

    const val UNDISCLOSED_OPTION = "Ergebnisse erst nach dem Ende zeigen"

    const val HIDDEN_UNTIL_END = "Ergebnisse nach dem Ende"

    const val END = "Umfrage beenden"

    const val END_TITLE = "Umfrage beenden?"

    const val END_TEXT = "Danach kann niemand mehr abstimmen, und alle sehen das Ergebnis."

    const val END_CONFIRM = "Beenden"

    const val CANCEL = "Abbrechen"

    const val ENDED = "Beendet"

    const val WINNER = "meiste Stimmen"

    const val OWN_CHOICE = "deine Wahl"

    const val NO_VOTES = "Noch keine Stimme"

    fun title(room: String) = "Umfrage an $room"

    fun answerLabel(position: Int) = "Antwort $position"

    /**
     * Always plural, because PollItem calls it only when more than one answer is allowed.
     */
    fun upTo(count: Int) = "Bis zu $count Antworten"

    /**
     * Zero gives NO_VOTES instead of a number, one is singular, and every other count, negatives
     * included, is plural: votes(3) gives "3 Stimmen".
     */
    fun votes(count: Int) =
        when (count) {
            0 -> NO_VOTES
            1 -> "1 Stimme"
            else -> "$count Stimmen"
        }

    /** Die Zeile, die meldet, dass eine Umfrage beendet ist. */
    fun endedFallback(question: String) = "Die Umfrage „${question.trim()}“ ist beendet."
}
