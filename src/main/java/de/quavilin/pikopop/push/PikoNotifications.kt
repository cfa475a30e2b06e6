package de.quavilin.pikopop.push

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import de.quavilin.pikopop.core.matrix.push.RoomChannel
import de.quavilin.pikopop.core.matrix.push.RoomChannelStep
import de.quavilin.pikopop.core.matrix.push.RoomChannels

/**
 * The system stores user settings under this id; a different id creates a fresh channel with
 * default settings.
 */
const val MESSAGE_CHANNEL_ID = "piko-messages"
const val MESSAGE_CHANNEL_NAME = "Nachrichten"

/** The channel group holding every room channel. */
const val CHAT_CHANNEL_GROUP_ID = "piko-chats"
const val CHAT_CHANNEL_GROUP_NAME = "Chats"

/** Group under which the message notifications are listed. */
internal const val NOTIFICATION_GROUP = "de.quavilin.pikopop.messages"

/** Id of the group summary notification. */
internal const val SUMMARY_NOTIFICATION_ID = 1

/**
 * Notification channels for incoming Matrix messages.
 *
 * Importance is HIGH so heads-up notifications and sound work.
 */
object PikoNotifications {
    /**
     * Registers the message channel with the system.
     *
     * Can be called many times: the system keeps the settings a user has
     * changed on an existing channel.
     */
    fun ensureChannel(context: Context) {
        val channel =
            NotificationChannel(
                MESSAGE_CHANNEL_ID,
                MESSAGE_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Neue Nachrichten in deinen Chats"
                enableVibration(true)
                setShowBadge(true)
            }
        // Importance and vibration take effect only when the channel is first created; later calls
        // cannot override what the user chose.
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    /** The name of the room's channel, without allocating anything. */
    fun channelIdFor(roomId: String): String = RoomChannels.idFor(roomId)

    /** Publishes the room's channel at `IMPORTANCE_HIGH` and returns its id. */
    fun ensureRoomChannel(
        context: Context,
        roomId: String,
        name: String,
    ): String =
        RoomChannels.channelFor(roomId, name).also { channel ->
            publish(context, channel)
        }.id

    /** Every room channel this app has created, whatever the room calls it. */
    fun existingRoomChannels(context: Context): List<RoomChannel> =
        NotificationManagerCompat
            .from(context)
            .notificationChannels
            .mapNotNull { channel ->
                RoomChannels.roomIdOf(channel.id)?.let { RoomChannel(channel.id, it, channel.name?.toString().orEmpty()) }
            }

    /** The channel ids behind the pushes visible in the Status Bar. */
    fun liveRoomChannels(context: Context): Set<String> =
        NotificationManagerCompat
            .from(context)
            .activeNotifications
            .mapNotNull { it.notification.channelId }
            .filter { RoomChannels.roomIdOf(it) != null }
            .toSet()

    /** Applies a set of channel updates computed by [RoomChannels]. */
    fun apply(
        context: Context,
        steps: List<RoomChannelStep>,
    ) {
        val manager = NotificationManagerCompat.from(context)
        // Steps run in the order RoomChannels gives them; an empty list changes nothing.
        for (step in steps) when (step) {
            is RoomChannelStep.Delete -> manager.deleteNotificationChannel(step.id)
            is RoomChannelStep.Publish -> publish(context, step.channel)
        }
    }

    /** Creates the chat group and the room's channel inside it. */
    private fun publish(
        context: Context,
        channel: RoomChannel,
    ) {
        val manager = NotificationManagerCompat.from(context)
        // The group is created first because a channel that names a group the system does not know
        // is rejected. Creating it again is harmless.
        manager.createNotificationChannelGroup(
            NotificationChannelGroup(CHAT_CHANNEL_GROUP_ID, CHAT_CHANNEL_GROUP_NAME),
        )
        // On an existing channel this updates the name, so a renamed room shows its new name,
        // while importance keeps the user's setting.
        manager.createNotificationChannel(
            NotificationChannelCompat
                .Builder(channel.id, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(channel.name)
                .setGroup(CHAT_CHANNEL_GROUP_ID)
                .setVibrationEnabled(true)
                .setShowBadge(true)
                // Marks the room channel as a conversation channel under the message channel.
                .setConversationId(MESSAGE_CHANNEL_ID, channel.conversationId)
                .build(),
        )
    }

    /**
     * Notification id per room: id 1 is the summary, so room ids start at 2.
     */
    fun notificationIdFor(roomId: String): Int = (roomId.hashCode() and 0x00FFFFFF) + 2
}
