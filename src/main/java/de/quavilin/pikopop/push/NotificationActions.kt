package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.outbox.SendAttempt
import javax.inject.Inject
import javax.inject.Singleton

/** Name of the user themselves on an own-message echo or sent reply. */
internal const val OWN_SENDER_NAME = "Du"

/** Placeholder body for an action still in flight. */
internal const val STILL_SENDING = "wird gesendet …"

/**
 * What a notification action is allowed to do: reply and dismiss.
 *
 * When the live send of a reply fails, the text is queued in the outbox and the notification
 * shows it as "wird gesendet".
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
            // An exception from the live send parks the text in the outbox as a refused send; only
            // when that fails too does it become a local queued attempt, so reply never throws.
            val attempt =
                runCatching { sender.sendText(roomId, trimmed) }
                    .recoverCatching { failure -> sender.sendThrough(roomId, trimmed) { Result.failure(failure) } }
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
                        roomName = conversation?.title ?: "",
                        senderId = "",
                        senderName = OWN_SENDER_NAME,
                        body = if (queued) "$trimmed · $STILL_SENDING" else trimmed,
                        timestampMillis = clock(),
                        isDirect = conversation?.isDirect == true,
                        isOwn = true,
                        isPending = queued,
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
            id = "local:${clock()}",
            roomId = roomId,
            body = body,
            composedAtMillis = clock(),
        )
    }
