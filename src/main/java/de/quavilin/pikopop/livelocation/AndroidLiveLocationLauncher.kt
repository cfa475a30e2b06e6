package de.quavilin.pikopop.livelocation

import android.content.Context
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import de.quavilin.pikopop.feature.timeline.LiveLocationLauncher
import de.quavilin.pikopop.feature.timeline.OwnLiveLocation
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow

/** Starts and stops shares through [LiveLocationService]. */
@Singleton
class AndroidLiveLocationLauncher @Inject constructor(
    @ApplicationContext private val context: Context,
    sharing: LiveLocationSharing,
) : LiveLocationLauncher {
    override val sharingRooms: StateFlow<Set<String>> = sharing.sharingRooms

    /** Fails when Android refuses to start the service, for instance from the background. */
    override suspend fun launch(share: OwnLiveLocation): Result<Unit> =
        runCatching { ContextCompat.startForegroundService(context, LiveLocationIntents.start(context, share)) }

    /**
     * Sent with startService: a stop that finds no run must not oblige the service to go to the
     * foreground.
     */
    override fun stop(roomId: String) {
        runCatching { context.startService(LiveLocationIntents.stop(context, roomId)) }
    }
}
