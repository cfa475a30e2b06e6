package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.NewPoll
import de.quavilin.pikopop.core.matrix.model.PollKind

/**
 * Entwurf einer Umfrage, bevor sie verschickt wird. Zum Senden braucht es eine Frage und mindestens zwei
 * Antworten mit Text.
 */
data class PollDraft(
    val question: String = "",
    val answers: List<String> = List(2) { "" },
    val undisclosed: Boolean = false,
    val multiple: Boolean = false,
) {
    /** Antworten, die tatsächlich Text tragen — leere Zeilen zählen nicht. */
    private val filledAnswers: List<String>
        get() = answers.map { it.trim() }.filter { it.isNotEmpty() }

    // Blank or whitespace-only rows do not count, so ["Ja", " "] with a question still cannot be
    // sent.
    val canSend: Boolean get() = question.isNotBlank() && filledAnswers.size >= 2

    val canAddAnswer: Boolean get() = answers.size < MAX_ANSWERS

    val canRemoveAnswer: Boolean get() = answers.size > 2

    fun withQuestion(text: String) = copy(question = text)

    fun withAnswer(
        index: Int,
        text: String,
    ): PollDraft {
        // An index outside the rows leaves the draft unchanged instead of throwing.
        if (index !in answers.indices) return this
        return copy(answers = answers.mapIndexed { i, old -> if (i == index) text else old })
    }

    fun withAnswerAdded(): PollDraft = if (canAddAnswer) copy(answers = answers + "") else this

    fun withoutAnswer(index: Int): PollDraft {
        // The draft never drops below two rows, even if some are blank.
        if (!canRemoveAnswer || index !in answers.indices) return this
        return copy(answers = answers.filterIndexed { i, _ -> i != index })
    }

    fun withUndisclosed(enabled: Boolean) = copy(undisclosed = enabled)

    fun withMultiple(enabled: Boolean) = copy(multiple = enabled)

    /**
     * Was an den Dienst geht, oder `null`, solange der Entwurf noch nicht trägt. Frage und Antworten werden
     * getrimmt.
     */
    fun toNewPoll(): NewPoll? {
        if (!canSend) return null
        // Blank rows are dropped here, so three rows with one blank send two answers, and with
        // multiple on, maxSelections becomes 2.
        val chosen = filledAnswers
        return NewPoll(
            question = question.trim(),
            answers = chosen,
            // Mehrere Antworten erlaubt heißt: alle Antworten sind wählbar.
            maxSelections = if (multiple) chosen.size else 1,
            kind = if (undisclosed) PollKind.Undisclosed else PollKind.Disclosed,
        )
    }

    companion object {
        /**
         * The cap counts rows, blank ones included.
         */
        private const val MAX_ANSWERS = 20
    }
}
