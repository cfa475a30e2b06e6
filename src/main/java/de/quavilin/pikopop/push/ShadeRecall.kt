/*
 * Rebuilds a notification digest from what the shade currently shows. It keeps active
 * notifications in the messages group, minus the summary, and reads their messaging-style
 * messages. It then decodes the room notification stored in each message's extras. Any exception
 * along the way yields an empty digest.
 */
package de.quavilin.pikopop.push

import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import de.quavilin.pikopop.core.matrix.push.NotificationDigest
import de.quavilin.pikopop.core.matrix.push.RoomNotificationCodec

/**
 * Reads the digest back from the notifications the shade shows.
 */
object ShadeRecall {
    /**
     * Message extras carry the encoded room notification under this key. Messages without it are
     * skipped during recall.
     */
    const val KEY_ROOM_NOTIFICATION = "de.quavilin.pikopop.room_notification"

    /** Empty when the shade cannot be read. */
    fun of(context: Context): NotificationDigest =
        runCatching {
            val drawer =
                NotificationManagerCompat
                    .from(context)
                    .activeNotifications
                    .filter {
                        // The group summary is excluded so that only per-room notifications
                        // contribute messages.
                        it.id != SUMMARY_NOTIFICATION_ID &&
                            NotificationCompat.getGroup(it.notification) ==
                            "de.quavilin.pikopop.messages"
                    }

            val rooms =
                drawer
                    .flatMap {
                        // Notifications without a messaging style contribute no messages. A
                        // missing key or a null decode result drops that message.
                        NotificationCompat.MessagingStyle
                            .extractMessagingStyleFromNotification(it.notification)
                            ?.messages
                            .orEmpty()
                    }.mapNotNull { message -> message.extras.getString(KEY_ROOM_NOTIFICATION)?.let(RoomNotificationCodec::decode) }

            NotificationDigest(rooms)
        }.getOrDefault(NotificationDigest())
}
