package de.quavilin.pikopop.core.matrix.model

/** An answer option of a poll (id/text) with the accounts that voted for it. */
data class PollAnswer(
    val id: String,
    val text: String,
    val voterIds: List<String>,
)
