package de.quavilin.pikopop.push

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import de.quavilin.pikopop.core.matrix.push.RoomChannel
import de.quavilin.pikopop.core.matrix.push.RoomChannelStep
import de.quavilin.pikopop.core.matrix.push.RoomChannels
import javax.inject.Inject
import javax.inject.Singleton

/**
 * It shares NotificationLock with the publisher, so channel changes and shade updates never run at
 * the same time.
 */
@Singleton
class AndroidRoomChannels @Inject constructor(
    @ApplicationContext private val context: Context,
    private val lock: NotificationLock,
) : RoomChannelSink {

    /**
     * The synchronized block blocks the calling thread for its whole length; Kotlin forbids
     * suspension points inside it.
     */
    override suspend fun publish(channels: List<RoomChannel>) {
        // Read the current channels and apply the steps under the same lock, so the step list
        // is computed against a state no other writer changes in between.
        synchronized(lock) {
            val existing = PikoNotifications.existingRoomChannels(context)
            val live = PikoNotifications.liveRoomChannels(context)
            PikoNotifications.apply(
                context,
                RoomChannels.stepsFor(existing = existing, wanted = channels, keep = live),
            )
        }
    }

    /**
     * Deletes every existing room channel, whatever the desired list was.
     */
    override fun removeAll() =
        synchronized(lock) {
            PikoNotifications.apply(
                context,
                PikoNotifications.existingRoomChannels(context).map { channel ->
                    RoomChannelStep.Delete(channel.id)
                },
            )
        }
}
