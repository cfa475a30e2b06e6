/*
 * Validates a new poll's selection limit, then creates the poll on the room's timeline.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.NewPoll

internal suspend fun createPoll(poll: NewPoll, roomTimeline: RustRoomTimeline) {
    // With three answers, only 1 to 3 selections pass; any other value throws
    // IllegalArgumentException.
    require(poll.maxSelections in 1..poll.answers.size) {
        "Die Umfrage erlaubt mehr Antworten, als sie hat"
    }

    roomTimeline.timeline.createPoll(
        question = poll.question,
        answers = poll.answers,
        maxSelections = poll.maxSelections.toUByte(),
        pollKind = poll.kind.toSdk(),
    )
}
