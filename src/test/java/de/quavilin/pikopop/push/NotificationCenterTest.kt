/*
 * Feeds NotificationCenter push outcomes and checks the shade steps its publisher receives, using
 * the real ShadeLedger to turn each published digest into steps. Each publish adds one list of
 * steps, so the expected list holds one entry per change that was published.
 */
package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.matrix.push.NotificationDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NotificationCenterTest {
    /** Turns each publish into shade steps the way the Android publisher does. */
    private class Shade : NotificationPublisher {
        val ledger = ShadeLedger()
        val steps = mutableListOf<List<ShadeStep>>()

        override fun recall() = NotificationDigest()

        override fun publish(digest: NotificationDigest, sequence: Long) {
            steps += ledger.stepsFor(digest, sequence)
        }

        override fun withdrawAll(sequence: Long) {
            ledger.withdrawal(sequence)
        }
    }

    /**
     * A shown message in the given room; the room id doubles as the room name.
     */
    private fun message(roomId: String, eventId: String, at: Long) = PushOutcome.Show(
        RoomNotification(
            roomId = roomId, eventId = eventId, roomName = roomId, senderId = "@b:x", senderName = "B",
            body = "Hallo", timestampMillis = at,
        ),
    )

    @Test
    fun twoRoomsGetASummaryAndAReadRoomCollapsesIt() {
        val shade = Shade()
        val center = NotificationCenter(shade)

        center.apply(message("!a:x", "\$1", 1))
        center.apply(message("!b:x", "\$2", 2))
        // A second delivery of the same event changes nothing.
        assertFalse(center.apply(message("!b:x", "\$2", 2)))
        // Reading !a:x leaves one room, so its conversation and the summary are cancelled and !b:x
        // is shown again on its own.
        center.onRoomRead("!a:x")

        assertEquals(
            listOf(
                listOf(ShadeStep.ShowConversation("!a:x")),
                listOf(ShadeStep.ShowConversation("!b:x"), ShadeStep.ShowSummary),
                listOf(ShadeStep.CancelConversation("!a:x"), ShadeStep.CancelSummary, ShadeStep.ShowConversation("!b:x")),
            ),
            shade.steps,
        )
        assertEquals(listOf("!b:x"), center.current.conversations.map { it.roomId })
    }
}
