package de.quavilin.pikopop.core.matrix.model

/** Reactions of one emoji within a timeline item. */
data class ReactionSummary(
    val key: String,
    val senderIds: List<String>,
    val senderNames: List<String>,
    val isOwn: Boolean,
) {
    /**
     * Derived from senderIds alone, so senderNames never affects the count.
     */
    val count: Int get() = senderIds.size
}
