package de.quavilin.pikopop.livelocation

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import de.quavilin.pikopop.R
import de.quavilin.pikopop.feature.timeline.LiveLocationTexts
import de.quavilin.pikopop.feature.timeline.OwnLiveLocation

internal const val LIVE_LOCATION_CHANNEL_ID: String = "piko-live-location"

internal const val LIVE_LOCATION_NOTIFICATION_ID: Int = 33_554_432

/** Shown when a share ended because location was switched off. */
internal const val LIVE_LOCATION_OFF_NOTIFICATION_ID: Int = LIVE_LOCATION_NOTIFICATION_ID + 1

/**
 * Kept apart from STOP_REQUEST_CODE so the open and stop pending intents never share a request
 * code.
 */
private const val OPEN_REQUEST_CODE: Int = LIVE_LOCATION_NOTIFICATION_ID + 1

private const val STOP_REQUEST_CODE: Int = LIVE_LOCATION_NOTIFICATION_ID

/**
 * The notifications of live location: the foreground notification listing every share with a
 * stop action, and the notice that a share ended because location was switched off.
 */
object LiveLocationNotification {
    /** Can be called many times; the system keeps what the user changed on the channel. */
    fun ensureChannel(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(LIVE_LOCATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(LiveLocationTexts.LABEL)
                .build(),
        )
    }

    fun build(context: Context, shares: List<OwnLiveLocation>): Notification =
        NotificationCompat.Builder(context, LIVE_LOCATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_piko)
            .setContentTitle(LiveLocationTexts.SHARING_BANNER)
            .setContentText(shares.joinToString { it.roomName })
            .setCategory(NotificationCompat.CATEGORY_LOCATION_SHARING)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(open(context))
            // No room named: the stop ends every share.
            .addAction(
                0,
                LiveLocationTexts.STOP,
                PendingIntent.getService(
                    context,
                    STOP_REQUEST_CODE,
                    LiveLocationIntents.stop(context, null),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
            .build()

    fun locationOff(context: Context, share: OwnLiveLocation) {
        val notification = NotificationCompat.Builder(context, LIVE_LOCATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_piko)
            .setContentTitle(LiveLocationTexts.ENDED)
            .setStyle(NotificationCompat.BigTextStyle().bigText(LiveLocationTexts.endedLocationOff(share.roomName)))
            .setContentText(LiveLocationTexts.endedLocationOff(share.roomName))
            .setAutoCancel(true)
            .setContentIntent(open(context))
            .build()
        // Without the notification permission the notice is simply not shown.
        runCatching { NotificationManagerCompat.from(context).notify(LIVE_LOCATION_OFF_NOTIFICATION_ID, notification) }
    }

    fun withdrawLocationOff(context: Context) {
        NotificationManagerCompat.from(context).cancel(LIVE_LOCATION_OFF_NOTIFICATION_ID)
    }

    /** Brings the app to the front, as its launcher icon does. */
    private fun open(context: Context): PendingIntent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            PendingIntent.getActivity(
                context,
                OPEN_REQUEST_CODE,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
}
