package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.push.NotificationRouter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.matrix.rustcomponents.sdk.NotificationEvent
import org.matrix.rustcomponents.sdk.NotificationItem
import org.matrix.rustcomponents.sdk.SyncNotificationListener

/**
 * Forwards notifications that the running sync sees in the foreground to the
 * [NotificationRouter]. Notifications without a timeline event id are ignored.
 */
internal class ForegroundNotificationListener(
    private val scope: CoroutineScope,
    private val router: NotificationRouter,
) : SyncNotificationListener {

    override fun onNotification(notification: NotificationItem, roomId: String) {
        // Reading the event can throw; a failed read or a non-timeline event just drops the
        // notification.
        val eventId = runCatching { notification.eventId() }.getOrNull() ?: return
        // The SDK callback does not suspend, so routing is launched on scope instead of running
        // inside it.
        scope.launch {
            // Routing failures are contained here instead of propagating to the scope.
            runCatching { router.route(PushedEvent(roomId = roomId, eventId = eventId)) }
        }
    }
}

/**
 * Only timeline notifications yield an id; every other event kind gives null.
 */
private fun NotificationItem.eventId(): String? =
    when (val event = event) {
        is NotificationEvent.Timeline -> event.event?.eventId()
        else -> null
    }
