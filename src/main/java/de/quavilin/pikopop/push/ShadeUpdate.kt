package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.push.NotificationConversation
import de.quavilin.pikopop.core.matrix.push.NotificationDigest

/**
 * The shade's incremental-update arithmetic: compares the rooms currently shown against a new
 * digest and works out which notifications to cancel or post.
 *
 * Rooms are compared by exact equality of their fingerprints.
 */
object ShadeUpdate {

    /** Each message's event id and body, joined with the unit separator. */
    fun fingerprintOf(
        conversation: NotificationConversation,
    ): String = conversation.messages.joinToString("\u001f") { "${it.eventId}=${it.body}" }

    /**
     * With duplicate room ids, the last conversation in the digest wins.
     */
    fun fingerprints(digest: NotificationDigest): Map<String, String> = digest.conversations
        .associate { it.roomId to fingerprintOf(it) }

    /**
     * The steps that bring the shade from [shownRooms] to [digest]. A room only in [shownRooms] is
     * no longer in the digest and is cancelled; a room whose fingerprint differs is shown again.
     *
     * A summary that no longer has two children to summarize is withdrawn.
     */
    fun stepsFor(
        shownRooms: Map<String, String>,
        digest: NotificationDigest,
    ): List<ShadeStep> {
        val desired = fingerprints(digest)
        // True only for two or more rooms, the point at which a summary is held.
        val nowMulti = desired.size > 1
        // The shade held a summary and is now about to hold at most one conversation; every
        // remaining conversation is posted again outside the group.
        val wasMulti = shownRooms.size > 1
        val collapsing = wasMulti && !nowMulti

        // For example, shown {a, b} and desired {b, c} cancels a.
        val cancelled = shownRooms.keys - desired.keys
        // While collapsing, every remaining room is reposted even when its fingerprint is
        // unchanged.
        val changed = desired.filterTo(mutableMapOf()) { (room, fingerprint) ->
            collapsing || shownRooms[room] != fingerprint
        }.keys

        // Cancellations come first, and the summary is posted after its children.
        return buildList {
            cancelled.forEach { add(ShadeStep.CancelConversation(it)) }
            if (collapsing) add(ShadeStep.CancelSummary)
            changed.forEach { add(ShadeStep.ShowConversation(it)) }
            // For example, shown {a} and desired {a, b} gives ShowConversation(b), then
            // ShowSummary. An unchanged {a, b} gives no steps.
            if (nowMulti && (changed.isNotEmpty() || cancelled.isNotEmpty() || !wasMulti)) {
                // Repost the summary when a room was added, removed or changed, or when it is new.
                add(ShadeStep.ShowSummary)
            }
        }
    }
}
