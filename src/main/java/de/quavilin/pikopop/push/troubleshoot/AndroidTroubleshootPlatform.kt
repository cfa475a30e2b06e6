/*
 * Answers the troubleshooter's questions about the device through Android's notification, power
 * and package services, and posts and withdraws a test notification. All calls go through the
 * application context. The test notification and its tap intent share TEST_NOTIFICATION_ID, so
 * posting and withdrawing address the same notification and a repost replaces it. Platform calls
 * that may throw are wrapped in runCatching and fall back to null, false or a fixed text.
 */
package de.quavilin.pikopop.push.troubleshoot

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import de.quavilin.pikopop.MainActivity
import de.quavilin.pikopop.R
import de.quavilin.pikopop.push.PikoNotifications

import javax.inject.Inject
import javax.inject.Singleton

/** Fixed id of the test notification, also used as the request code of its tap intent. */
const val TEST_NOTIFICATION_ID = Int.MAX_VALUE

private const val TEST_TITLE = "Piko Pop: Testbenachrichtigung"

private const val TEST_TEXT =
    "Tippe hier, damit die Pr\u00fcfung wei\u00df, dass sie angekommen ist."

/** The one place the troubleshooter touches the platform it runs on. */
@Singleton
class AndroidTroubleshootPlatform @Inject constructor(
    @ApplicationContext private val context: Context,
) : TroubleshootPlatform {

    /**
     * Reports only the app-wide notification switch. Single channels are covered by
     * messageChannelBlocked.
     */
    override fun notificationsAllowed(): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * True from API 33 onward, where POST_NOTIFICATIONS is a runtime permission the app can
     * request. Below that, notifications need no runtime grant.
     */
    override fun permissionAskable(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    override fun messageChannelBlocked(): Boolean {
        val channel = NotificationManagerCompat.from(context)
            .getNotificationChannelCompat("piko-messages")

        // A channel that does not exist yet counts as not blocked. Only a channel set to
        // importance none is reported.
        return channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE
    }

    override fun ownPackage(): String = context.packageName

    /**
     * Null when the power service is missing or the call throws, so callers can tell "unknown"
     * apart from "not exempt".
     */
    override fun ignoresBatteryOptimisation(packageName: String): Boolean? =
        runCatching {
            context.getSystemService(PowerManager::class.java)
                ?.isIgnoringBatteryOptimizations(packageName)
        }.getOrNull()

    override fun postTestNotification(): Boolean {
        // Runs before the permission check, so the channel is set up even when this returns false.
        PikoNotifications.ensureChannel(context)

        // On API 33 and later, a missing POST_NOTIFICATIONS grant means nothing is posted and the
        // method returns false. Older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        // Uses the same piko-messages channel that messageChannelBlocked inspects. Auto-cancel
        // removes the notification once it is tapped.
        val notification = NotificationCompat
            .Builder(context, "piko-messages")
            .setSmallIcon(R.drawable.ic_notification_piko)
            .setContentTitle(TEST_TITLE)
            .setContentText(TEST_TEXT)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setAutoCancel(true)
            .setContentIntent(tapped())
            .build()

        // Only a throw from notify gives false. True means the call returned, not that the user
        // saw the notification.
        return runCatching {
            NotificationManagerCompat.from(context)
                .notify(TEST_NOTIFICATION_ID, notification)
        }.isSuccess
    }

    override fun withdrawTestNotification() {
        NotificationManagerCompat.from(context).cancel(TEST_NOTIFICATION_ID)
    }

    /**
     * versionName may be null and packageInfo may throw. Both cases yield the fixed fallback.
     */
    override fun appVersion(): String =
        runCatching { packageInfo().versionName }.getOrNull() ?: "unbekannt"

    /**
     * Gives, for example, "Android 14 (API 34)".
     */
    override fun androidVersion(): String =
        "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

    /** Tapping the test notification brings Piko Pop to the front. */
    private fun tapped(): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "de.quavilin.pikopop.action.TROUBLESHOOT_TAPPED"
            // With CLEAR_TOP and SINGLE_TOP, a running MainActivity at the top receives the intent
            // through onNewIntent instead of a new instance being created.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        // The same request code with UPDATE_CURRENT reuses one PendingIntent across reposts.
        // Android 12 and later require a mutability flag.
        return PendingIntent.getActivity(
            context,
            TEST_NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    private fun packageInfo(): PackageInfo {
        // The PackageInfoFlags overload exists only from API 33. Older versions need the
        // deprecated int form.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }

        // A null result becomes an IllegalStateException, which appVersion's runCatching absorbs.
        return checkNotNull(info)
    }
}
