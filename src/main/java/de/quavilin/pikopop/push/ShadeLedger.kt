package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.push.NotificationDigest

/**
 * What the shade has been told, and in what order.
 *
 * What the shade *currently shows* is recalled once, not on every digest.
 */
class ShadeLedger(
    private val recall: () -> Map<String, String> = { emptyMap() },
) {
    // Only sequences above zero are ever accepted.
    private var lastApplied = NOTHING_APPLIED
    private var posted: Map<String, String>? = null

    /**
     * The steps that bring the shade to [digest], or nothing if it has already
     * been brought further.
     *
     * The ledger is advanced to this digest as its steps are returned.
     */
    fun stepsFor(
        digest: NotificationDigest,
        sequence: Long,
    ): List<ShadeStep> {
        if (!accepts(sequence)) return emptyList()
        // Advanced before the steps are built, so a repeated sequence yields no steps.
        lastApplied = sequence

        val steps = ShadeUpdate.stepsFor(recalled(), digest)

        // Later digests are diffed against what was posted here, not against the shade.
        posted = ShadeUpdate.fingerprints(digest)
        return steps
    }

    /** @return whether the shade was asked to withdraw. */
    fun withdrawal(sequence: Long): Boolean {
        if (!accepts(sequence)) return false
        lastApplied = sequence
        // Empty rather than null, so the next digest does not recall the shade again.
        posted = emptyMap()
        return true
    }

    // A failing recall counts as an empty shade and is kept, so it is not retried.
    private fun recalled(): Map<String, String> = posted ?: runCatching { recall() }.getOrDefault(emptyMap()).also { posted = it }

    private fun accepts(sequence: Long): Boolean = sequence > lastApplied

    private companion object {
        const val NOTHING_APPLIED = 0L
    }
}
