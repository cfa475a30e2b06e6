/*
 * Checks that a notification reply whose send throws is parked in the outbox and shown as pending.
 * A real OutgoingMessageSender and NotificationCenter are wired to fakes built on unused(), each
 * overriding only the members needed here.
 */
package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.outbox.SendAttempt
import de.quavilin.pikopop.core.matrix.push.NotificationDigest
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.unused
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationActionsTest {
    @Test
    fun aReplyWhoseSendThrowsGoesToTheOutboxAndShowsAsBeingSent() = runBlocking {
        val parked = mutableListOf<PendingSend>()
        val timeline = object : RoomTimeline by unused() {
            // Throws instead of returning a failure, so the sender must catch an exception to park
            // the reply.
            override suspend fun sendText(body: String): Result<Unit> = throw IllegalStateException("Verbindung weg")

            override fun close() = Unit
        }
        val sender = OutgoingMessageSender(
            opener = { Result.success(timeline) },
            outbox = object : OutboxStore by unused() {
                // Collects parked sends for the assertion.
                override suspend fun put(entry: PendingSend) { parked += entry }
            },
            sendQueue = object : SendQueue by unused() {
                override suspend fun enable() = Result.success(Unit)
            },
            session = { true },
        )
        val center = NotificationCenter(object : NotificationPublisher {
            override fun recall() = NotificationDigest()

            override fun publish(digest: NotificationDigest, sequence: Long) = Unit

            override fun withdrawAll(sequence: Long) = Unit
        })

        // The reply is trimmed: "Hallo" is what gets parked and shown.
        val attempt = NotificationActions(sender, center).reply("!r:x", "  Hallo ")

        assertTrue(attempt is SendAttempt.Queued)
        assertEquals(listOf("!r:x" to "Hallo"), parked.map { it.roomId to it.body })
        val row = center.current.shown.single()
        // The shown row adds a sending marker to the body and is flagged pending.
        assertEquals("Hallo · wird gesendet …" to true, row.body to row.isPending)
    }
}
