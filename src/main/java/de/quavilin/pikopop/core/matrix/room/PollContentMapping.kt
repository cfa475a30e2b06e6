package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PollAnswer
import de.quavilin.pikopop.core.matrix.model.PollKind

/**
 * Erzeugung und SDK‑freie Kernlogik der Umfrage: Antworten mit ihren Abstimmenden,
 * Auswahlgrenze und eigene Stimmen.
 */
object PollContentMapping {

    /**
     * Bildet eine Umfrage ab. Stimmen werden den [answers] über deren ID zugeordnet; Stimmen
     * ohne passende Antwort fallen weg, doppelte Nutzer-IDs je Antwort werden zusammengefasst.
     * Die Auswahlgrenze wird auf 1 bis Antwortanzahl (mindestens 1) begrenzt. Eigene Stimmen
     * bleiben ohne [ownUserId] leer.
     */
    fun of(
        question: String,
        undisclosed: Boolean,
        maxSelections: Long,
        answers: List<Pair<String, String>>,
        votes: Map<String, List<String>>,
        endedAtMillis: Long?,
        ownUserId: String?,
    ): MessageContent.Poll {
        // Answer order follows answers. Votes under unknown IDs are never read, and an answer with
        // no entry gets an empty voter list.
        val mappedAnswers = answers.map { (id, text) ->
            PollAnswer(id = id, text = text, voterIds = votes[id]?.distinct().orEmpty())
        }
        val kind = if (undisclosed) PollKind.Undisclosed else PollKind.Disclosed
        // For example, 5 with 3 answers gives 3, and 0 or a negative value gives 1. With no
        // answers the range is 1..1.
        val selections = maxSelections.coerceIn(1L, answers.size.coerceAtLeast(1).toLong()).toInt()
        // A null ownUserId gives an empty list, never null. The IDs follow answer order.
        val myAnswers = ownUserId?.let { me ->
            mappedAnswers.filter { me in it.voterIds }.map { it.id }
        }
            .orEmpty()
        return MessageContent.Poll(
            question = question,
            kind = kind,
            maxSelections = selections,
            answers = mappedAnswers,
            ownAnswerIds = myAnswers,
            endedAtMillis = endedAtMillis,
        )
    }
}
