package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.push.NotificationDigest
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Owns the **canonical version** of what lives in the Status Bar.
 *
 * One process-wide instance, because the Status Bar itself is shared
 * process-wide: whatever writes to it must go through this object.
 *
 * The digest is an *accumulator*, not a cache. It only knows what passed through
 * here, while the Status Bar can outlive the process. Therefore, on first contact
 * the live view is recalled from [NotificationPublisher] and only then rolled
 * forward, incrementally, by the scheme of the digest.
 *
 * All state changes are **synchronized** on the same lock; publishing happens
 * outside of it, tagged with a sequence number.
 */
@Singleton
class NotificationCenter @Inject constructor(
    private val publisher: NotificationPublisher,
) : RoomReadSink {

    /**
     * Guards digest, recalled and mutations; every read or write of them happens inside
     * synchronized(lock).
     */
    private val lock = Any()
    private var digest = NotificationDigest()
    /**
     * Once true it stays true, even after logout, so the Status Bar is recalled at most once per
     * process.
     */
    private var recalled = false

    // Sequence number handed to the publisher with every change.
    private var mutations = 0L

    /** The current state, recalled from the publisher on first access. */
    val current: NotificationDigest
        get() =
            synchronized(lock) {
                digestLocked()
                digest
            }

    /** Reads [current] only for its side effect of recalling the Status Bar state. */
    fun warmUp() {
        current
    }

    /**
     * Applies an outcome of the timeline algorithm: [PushOutcome.Show] adds to the
     * digest, [PushOutcome.Withdraw] removes the event from it. Returns `true` only
     * when a show changed the digest, `false` for everything else.
     */
    fun apply(outcome: PushOutcome): Boolean {
        val update =
            synchronized(lock) {
                // Going through digestLocked makes the first outcome roll forward from the
                // recalled Status Bar, not from an empty digest.
                val before = digestLocked()
                val after =
                    when (outcome) {
                        is PushOutcome.Show -> before + outcome.notification
                        is PushOutcome.Withdraw -> before.withoutEvent(outcome.roomId, outcome.eventId)
                        is PushOutcome.Ignored -> return false
                    }
                // Nothing changed: no publish and no new sequence number.
                if (after == before) return false
                digest = after
                // The sequence is raised only under the lock, so a higher number always marks a
                // later change, even when publishes leave the lock out of order.
                DigestUpdate(after, nextSequence())
            }
        // Publish outside the lock, tagged with the sequence of this change.
        publisher.publish(update.digest, update.sequence)
        // A Withdraw that did change the digest is published but still returns false.
        return outcome is PushOutcome.Show
    }

    // A read room is cleared the same way as a dismissed one.
    override fun onRoomRead(roomId: String) = retract { it.withoutRoom(roomId) }

    /** Used for both tap and dismiss; see [NotificationTaps]. */
    fun onRoomDismissed(roomId: String) = retract { it.withoutRoom(roomId) }

    /** The user dismissed every notification: clear the whole digest. */
    fun onEveryRoomDismissed() = retract { it.cleared() }

    /** Logout: withdraw every notification. */
    fun onSessionEnded() {
        val sequence =
            synchronized(lock) {
                // Reset the digest as well, so a later login starts from scratch
                // instead of carrying over the old chats.
                digest = NotificationDigest()
                // Set so a later access does not recall the notifications about to be withdrawn
                // and restore them into the digest.
                recalled = true
                nextSequence()
            }
        publisher.withdrawAll(sequence)
    }

    private fun retract(without: (NotificationDigest) -> NotificationDigest) {
        val update =
            synchronized(lock) {
                val before = digestLocked()
                val after = without(before)
                // Returning here leaves the lock and skips publishing; the sequence is not raised.
                if (after == before) return
                digest = after
                DigestUpdate(after, nextSequence())
            }
        publisher.publish(update.digest, update.sequence)
    }

    private fun digestLocked(): NotificationDigest {
        if (!recalled) {
            // Set before recalling, so a throwing recall is not retried; the empty fallback
            // becomes the base instead.
            recalled = true
            // Recalling must not fail the caller; fall back to an empty digest.
            digest =
                runCatching { publisher.recall() }
                    .getOrDefault(NotificationDigest())
        }
        return digest
    }

    /**
     * Only called under the lock; the first change gets 1.
     */
    private fun nextSequence(): Long = ++mutations
}
