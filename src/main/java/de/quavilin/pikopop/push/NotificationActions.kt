package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.outbox.SendAttempt
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What a notification action is allowed to do: reply and dismiss.
 *
 * When the live send of a reply fails, the text is queued and the notification shows it as
 * "wird gesendet".
 */
@Singleton
class NotificationActions
    @Inject
    constructor(
        private val sender: OutgoingMessageSender,
        private val center: NotificationCenter,
    ) {
        // Time source for the local ids and timestamps.
        internal var clock: () -> Long = { System.currentTimeMillis() }

        /** Returns the send's outcome, or null for a blank reply. */
        suspend fun reply(
            roomId: String,
            text: String,
        ): SendAttempt? {
            // Whitespace-only text returns null, with nothing sent or shown.
            val trimmed = text.trim()
            if (trimmed.isEmpty()) return null
            // Read before sending. With no conversation, the title is empty and isDirect is false.
            val conversation = center.current.conversationFor(roomId)
            // Any exception from the live send becomes a queued attempt, so the send never throws
            // out of reply.
            val attempt =
                runCatching { sender.sendText(roomId, trimmed) }
                    .getOrElse { SendAttempt.Queued(pendingFor(roomId, trimmed)) }
            // This is true both when the sender queued the message itself and when the send threw.
            val queued = attempt is SendAttempt.Queued
            // Shows the reply as a local row in the room's notification, marked as being sent
            // while it is queued.
            center.apply(
                PushOutcome.Show(
                    RoomNotification(
                        roomId = roomId,
                        // Local id; it names no real event.
                        eventId = "local:${clock()}",
                        conversationTitle = conversation?.title ?: "",
                        senderId = "",
                        senderName = "Du",
                        body = if (queued) "$trimmed · wird gesendet …" else trimmed,
                        timestampMillis = clock(),
                        isDirect = conversation?.isDirect == true,
                        isLocalReply = true,
                        isQueuedReply = queued,
                    ),
                ),
            )
            return attempt
        }

        /** Dismisses the notification of one room. */
        fun dismiss(roomId: String) = center.onRoomDismissed(roomId)

        /**
         * Dismisses the notifications of every room.
         */
        fun dismissEveryRoom() = center.onEveryRoomDismissed()

        // clock() is read separately for each field, so the id and timestamp may differ. Two
        // replies in the same millisecond share one id.
        private fun pendingFor(
            roomId: String,
            body: String,
        ) = PendingSend(
            transactionId = "local:${clock()}",
            roomId = roomId,
            body = body,
            enqueuedAtMillis = clock(),
        )
    }
