package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PollKind

/** Baut das, was das Umfragen-Bauteil zeigt, aus der gelesenen Umfrage und dem, was gerade hochgeladen wird. */
object PollItem {
    /**
     * @param wanted die Wahl, die unterwegs ans Ziel geht; sie zeichnet, bis die Bestätigung zurückkommt.
     *   `null` heißt: es ist nichts unterwegs.
     * @param isOwn steuert, ob das Beenden erlaubt ist — nur der Anleger darf.
     * @param isRemote nur dann darf abgestimmt und beendet werden.
     */
    fun of(
        content: MessageContent.Poll,
        wanted: List<String>?,
        isOwn: Boolean,
        isRemote: Boolean,
    ): PollItemState {
        val willShow = content.kind == PollKind.Disclosed || content.ended
        // A pending choice overrides the server's own answers, so the tap shows before the
        // confirmation arrives.
        val selected = wanted ?: content.ownAnswerIds
        // Jede Person zählt einmal, auch wenn sie mehrere Antworten gewählt hat.
        val totalVotes = content.answers.flatMap { it.voterIds }.distinct().size
        // Sieger sind alle Antworten mit der höchsten Stimmenzahl.
        val topVotes = content.answers.maxOfOrNull { it.voterIds.size } ?: 0

        val rows =
            content.answers.map { answer ->
                val votes = answer.voterIds.size
                val isSelected = answer.id in selected
                // Winners appear only after the end and with at least one vote; ties mark every
                // answer sharing the top count.
                val isWinner = content.ended && topVotes > 0 && votes == topVotes
                PollRow(
                    id = answer.id,
                    text = answer.text,
                    votes = if (willShow) votes else null,
                    share =
                        if (willShow) {
                            // Den Balken zählt man nur, wenn man auch Zahlen zeigen darf.
                            if (totalVotes == 0) {
                                0f
                            } else {
                                // The share is per distinct voter, so with multiple answers shares
                                // can add up past 1: two voters both choosing A and B give each
                                // row 1.0.
                                votes.toFloat() / totalVotes
                            }
                        } else {
                            null
                        },
                    selected = isSelected,
                    winner = isWinner,
                    description =
                        listOfNotNull(
                            answer.text,
                            if (isSelected) PollTexts.OWN_CHOICE else null,
                            if (willShow) PollTexts.votes(votes) else null,
                            if (isWinner) PollTexts.WINNER else null,
                        ).joinToString(", "),
                )
            }

        val choice =
            if (content.maxSelections > 1) {
                PollTexts.upTo(content.maxSelections)
            } else {
                PollTexts.SINGLE
            }

        // The hidden-results note is appended only while numbers are withheld.
        val rule = if (willShow) choice else "$choice · ${PollTexts.HIDDEN_UNTIL_END}"
        val status = if (content.ended) "${PollTexts.ENDED} · ${PollTexts.votes(totalVotes)}" else PollTexts.votes(totalVotes)

        return PollItemState(
            question = content.question,
            rows = rows,
            multiple = content.maxSelections > 1,
            resultsShown = willShow,
            ended = content.ended,
            canVote = !content.ended && isRemote,
            canEnd = isOwn && !content.ended && isRemote,
            rule = rule,
            status = status,
        )
    }

    /**
     * Die neue Wahl, die ans Ziel fahren darf, oder `null`, wenn nichts gesendet wird.
     *
     * Bei nur einer erlaubten Antwort nimmt das Berühren der gewählten Antwort die Wahl nicht zurück.
     */
    fun selectionAfterTap(
        current: List<String>,
        tapped: String,
        maxSelections: Int,
    ): List<String>? {
        // Single choice replaces the current answer rather than adding to it.
        if (maxSelections <= 1) {
            // Dieselbe Antwort noch einmal ist keine neue Wahl.
            if (current == listOf(tapped)) return null
            return listOf(tapped)
        }
        if (tapped in current) {
            // With multiple choice, tapping a chosen answer removes it, unless it is the last one,
            // which yields null.
            val rest = current - tapped
            // Die letzte gewählte Antwort lässt sich so nicht abwählen.
            return rest.takeIf { it.isNotEmpty() }
        }
        // At the limit, a new answer is ignored rather than replacing an older one; nothing is
        // sent.
        if (current.size >= maxSelections) return null
        return current + tapped
    }
}
