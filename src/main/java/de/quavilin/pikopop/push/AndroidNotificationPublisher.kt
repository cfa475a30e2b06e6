/*
 * Posts chat notifications as one group: publish asks a ShadeLedger for the steps that take the
 * shade to the given digest, then carries out each show or cancel step. It builds a MessagingStyle
 * notification for each conversation and an InboxStyle summary. Every shade write, the wipe in
 * withdrawAll and the lazy fill of the recall cache run under the shared NotificationLock. Each
 * room's tap, reply and dismiss intents get request codes derived from that room's notification
 * id.
 */
package de.quavilin.pikopop.push

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import de.quavilin.pikopop.MainActivity
import de.quavilin.pikopop.R
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.matrix.push.NotificationConversation
import de.quavilin.pikopop.core.matrix.push.NotificationDigest
import de.quavilin.pikopop.core.matrix.push.RoomNotificationCodec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Shows the shade as one group: a summary plus one [MessagingStyle] notification per
 * conversation, each with its own room title and reply action.
 */
@Singleton
class AndroidNotificationPublisher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val lock: NotificationLock,
) : NotificationPublisher {

    /** What the shade holds, seeded lazily from the shade itself. */
    private var recalled: NotificationDigest? = null

    /**
     * The lambda calls recall(), which synchronizes on the lock again; Java monitors are
     * reentrant, so this still works if the ledger calls it while publish holds the lock.
     */
    private val ledger = ShadeLedger { ShadeUpdate.fingerprints(recall()) }

    override fun publish(digest: NotificationDigest, sequence: Long) {
        // Make sure the message channel exists before anything is posted.
        PikoNotifications.ensureChannel(context)
        // Returning here skips the ledger entirely, so when the permission is missing on API 33
        // and up, this call records nothing as shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return

        val manager = NotificationManagerCompat.from(context)
        // One writer at a time, so concurrent publishes can't interleave their shade updates.
        synchronized(lock) {
            // The steps are run in exactly the order the ledger returns them.
            for (step in ledger.stepsFor(digest, sequence)) {
                when (step) {
                    is ShadeStep.ShowSummary -> runCatching { manager.notify(SUMMARY_NOTIFICATION_ID, buildSummary(digest)) }
                    is ShadeStep.ShowConversation -> digest.conversationFor(step.roomId)?.let { conversation ->
                        // A notification that fails to build costs only itself; the remaining
                        // steps still run.
                        runCatching {
                            manager.notify(
                                PikoNotifications.notificationIdFor(conversation.roomId),
                                build(conversation, digest),
                            )
                        }
                    }
                    is ShadeStep.CancelConversation -> manager.cancel(
                        PikoNotifications.notificationIdFor(step.roomId),
                    )
                    is ShadeStep.CancelSummary -> manager.cancel(SUMMARY_NOTIFICATION_ID)
                }
            }
        }
    }

    /**
     * An in-flight [publish] must not post the shade back after this — the ledger is updated inside
     * the same lock, so whichever order the two land in, the last one records the truth.
     */
    override fun withdrawAll(sequence: Long) {
        val manager = NotificationManagerCompat.from(context)
        synchronized(lock) {
            // When the ledger refuses this sequence, the shade and the cached digest are both left
            // as they are.
            if (!ledger.withdrawal(sequence)) return
            // Reset the cached digest so a later recall doesn't bring back what was wiped.
            recalled = NotificationDigest()
            // cancelAll removes every notification this app has posted, not only the message
            // group.
            manager.cancelAll()
        }
    }

    /**
     * The first call reads the shade through ShadeRecall and caches the result. Later calls return
     * that cache, which publish never updates and withdrawAll replaces with an empty digest.
     */
    override fun recall(): NotificationDigest =
        synchronized(lock) { recalled ?: ShadeRecall.of(context).also { recalled = it } }

    /**
     * Gets the room's own channel id first, then wraps the conversation's messages in a
     * MessagingStyle.
     */
    private fun build(
        conversation: NotificationConversation,
        digest: NotificationDigest,
    ): Notification {
        // Makes sure the room's own channel exists.
        val channelId = PikoNotifications.ensureRoomChannel(
            context,
            conversation.roomId,
            conversation.title,
        )

        // The device user is the Person named "Du"; any message added with a null sender is shown
        // as theirs.
        val style = NotificationCompat.MessagingStyle(
            Person.Builder()
                .setName("Du")
                .build(),
        ).apply<NotificationCompat.MessagingStyle> {
            // The title comes from the conversation, so each room's notification carries its own
            // name.
            setConversationTitle(conversation.title)
            // Direct chats are shown as one-on-one conversations.
            setGroupConversation(!conversation.isDirect)
            conversation.messages.forEach { message ->
                addMessage(
                    NotificationCompat.MessagingStyle.Message(
                        message.body,
                        message.timestampMillis,
                        // Own messages carry no sender; MessagingStyle treats them as the user's.
                        message.takeUnless(RoomNotification::isOwn)?.let { senderMessage ->
                            Person.Builder()
                                .setName(senderMessage.senderName)
                                .setKey(senderMessage.senderId)
                                .build()
                        },
                    ).apply {
                        // Stores the encoded notification on the message as a plain string.
                        extras.putString(
                            "de.quavilin.pikopop.room_notification",
                            RoomNotificationCodec.encode(message),
                        )
                    },
                )
            }
        }

        // setOnlyAlertOnce is true when the latest message is not noisy, so a quiet update
        // replaces the notification silently, while a noisy latest message alerts again. The when
        // time is the latest message's timestamp.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification_piko)
            .setStyle(style)
            .setShortcutId(conversation.shortcutId)
            .setGroup("de.quavilin.pikopop.messages")
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setOnlyAlertOnce(!conversation.latest.isNoisy)
            .setWhen(conversation.latest.timestampMillis)
            .setContentIntent(openRoom(conversation.roomId))
            .setDeleteIntent(dismissRoom(conversation.roomId))
            .addAction(replyAction(conversation.roomId))
            .setGroupSummary(false)
            .build()
    }

    /**
     * The summary names no conversation in its intents; dismissing it fires a single broadcast for
     * every room.
     */
    private fun buildSummary(digest: NotificationDigest): Notification {
        // Fixed channel id, unlike the children, which are posted on their per-room channels.
        val channelId = "piko-messages"

        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification_piko)
            .setContentTitle(digest.summary)
            .setStyle(
                NotificationCompat.InboxStyle().apply<NotificationCompat.InboxStyle> {
                    // One inbox line per conversation in digest order, for example a room titled
                    // "Team" whose latest body is "See you" gives "Team: See you".
                    digest.conversations.forEach { conversation ->
                        addLine("${conversation.title}: ${conversation.latest.body}")
                    }
                },
            )
            .setGroup("de.quavilin.pikopop.messages")
            // The summary stays silent; the children decide whether to alert.
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setDeleteIntent(dismissEveryRoom())
            .build()
    }

    /**
     * Tapping opens MainActivity with the room's matrix.to link as data and the room id as an
     * extra.
     */
    private fun openRoom(roomId: String): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            // Opens the room through its matrix.to link.
            data = Uri.parse("https://matrix.to/#/$roomId")
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top receives the intent
            // through onNewIntent instead of being started again.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("de.quavilin.pikopop.extra.TAPPED_ROOM_ID", roomId)
        }

        // The request code is the room's notification id, so each room keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same room is posted
        // again.
        return PendingIntent.getActivity(
            context,
            PikoNotifications.notificationIdFor(roomId),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Reply button whose RemoteInput text is delivered to NotificationActionReceiver together with
     * the room id.
     */
    private fun replyAction(roomId: String): NotificationCompat.Action {
        val remoteInput = RemoteInput.Builder(REPLY_INPUT_KEY)
            .setLabel("Antworten")
            .build()
        val intent = Intent(context, NotificationActionReceiver::class.java).apply {
            action = "de.quavilin.pikopop.action.REPLY"
            putExtra("roomId", roomId)
        }
        // FLAG_MUTABLE is needed because the system writes the typed reply into this intent when
        // it fires. The request code is the room's id plus one, so room id 100 gives 101.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            PikoNotifications.notificationIdFor(roomId) + REPLY_OFFSET,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )

        return NotificationCompat.Action.Builder(
            R.drawable.ic_notification_reply,
            "Antworten",
            pendingIntent,
        )
            .addRemoteInput(remoteInput)
            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
            .setAllowGeneratedReplies(false)
            .build()
    }

    /**
     * Dismissing one conversation sends the DISMISSED action with that room's id.
     */
    private fun dismissRoom(roomId: String): PendingIntent {
        val intent = Intent(context, NotificationActionReceiver::class.java).apply {
            action = "de.quavilin.pikopop.action.DISMISSED"
            putExtra("roomId", roomId)
        }

        // The request code is the room's id plus three, so room id 100 gives 103. Room 102's reply
        // code is also 103, but the differing actions keep the two PendingIntents distinct.
        return PendingIntent.getBroadcast(
            context,
            PikoNotifications.notificationIdFor(roomId) + DISMISS_OFFSET,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun dismissEveryRoom(): PendingIntent {
        val intent = Intent(context, NotificationActionReceiver::class.java).apply {
            action = "de.quavilin.pikopop.action.DISMISSED_ALL"
        }

        // A constant request code is enough because there is only one summary.
        return PendingIntent.getBroadcast(
            context,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Offsets added to a room's notification id to give the request codes of its reply and dismiss
     * broadcasts.
     */
    private companion object {
        const val REPLY_OFFSET = 1
        const val DISMISS_OFFSET = 3
    }
}
