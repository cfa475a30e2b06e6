package de.quavilin.pikopop.push

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the live permission state from [NotificationManagerCompat].
 */
@Singleton
class AndroidNotificationPermission @Inject constructor(
    @ApplicationContext private val context: Context,
) : NotificationPermission {

    /**
     * Asks the system on every call, so a change made in system settings shows up on the next call
     * without any caching here.
     */
    override fun granted(): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** The runtime prompt only exists from 33 upward; below, it can never be shown. */
    override fun askable(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
