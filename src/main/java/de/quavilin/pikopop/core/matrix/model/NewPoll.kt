package de.quavilin.pikopop.core.matrix.model

/**
 * Parameters for posting a poll. Carries plain text only.
 */
data class NewPoll(
    val question: String,
    val answers: List<String>,
    /** How many answers a voter may pick. */
    val maxSelections: Int,
    val kind: PollKind,
) {
    /**
     * Inclusive bounds on the number of answers; the constructor does not check answers against
     * them.
     */
    companion object {
        /** Fewest answers a poll may have. */
        const val MIN_ANSWERS = 2

        /** Most answers a poll may have. */
        const val MAX_ANSWERS = 20
    }
}
