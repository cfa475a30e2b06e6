package de.quavilin.pikopop.push

import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Opens the notification settings where a room's sound is chosen.
 */
object RoomRingtone {
    /** @return whether some notification settings screen was brought up. */
    fun open(
        context: Context,
        roomId: String,
        roomName: String,
    ): Boolean {
        // The channel is created first so the channel screen has an existing id to open.
        val channel = PikoNotifications.ensureRoomChannel(context, roomId, roomName)

        val perChannel =
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channel)

        val perApp =
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

        // Falls back to the app's notification settings when the channel
        // screen cannot be opened.
        return runCatching { context.startActivity(perChannel) }
            .recoverCatching { context.startActivity(perApp) }
            .isSuccess
    }
}
