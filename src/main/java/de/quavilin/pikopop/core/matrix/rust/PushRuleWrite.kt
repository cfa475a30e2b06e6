package de.quavilin.pikopop.core.matrix.rust

/**
 * Outcome of a push-rule write.
 */
sealed interface PushRuleWrite {
    /** The write succeeded. */
    data object Done : PushRuleWrite

    /** There was no such rule to remove. */
    data object AlreadyGone : PushRuleWrite

    /**
     * The write failed for a reason other than a missing rule.
     */
    data class Failed(
        val reason: String,
    ) : PushRuleWrite
}
