/*
 * Loads the content behind a push event through the Rust SDK. notificationFor leases the sync
 * session, lookup takes the Rust sync service from it to build a single-process notification
 * client, and the SDK's NotificationStatus is mapped onto NotificationLookup. A null lease result,
 * a non-Rust session and errors caught by ffi all end as Failed.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.NotificationLookup
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.push.NotificationSource
import de.quavilin.pikopop.core.matrix.sync.SyncManager
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.NotificationProcessSetup
import org.matrix.rustcomponents.sdk.NotificationStatus

/**
 * Holt den Inhalt zu einem Push-Ereignis per SDK
 * (`NotificationClient.getNotification`, async; braucht den Sync-Service der Sitzung).
 */
class RustNotificationSource(
    private val syncManager: SyncManager,
    private val clientProvider: suspend () -> Client,
) : NotificationSource {

    /**
     * lookup never returns null, so a null from withLease means the block produced no result, and
     * Failed is returned instead.
     */
    override suspend fun notificationFor(event: PushedEvent): NotificationLookup = offMainThread {
        syncManager.withLease(LEASE_REASON) { session ->
            lookup(session, event)
        } ?: NotificationLookup.Failed("Die Nachricht konnte nicht geladen werden")
    }

    private suspend fun lookup(session: SyncSession, event: PushedEvent): NotificationLookup {
        // Only a RustSyncSession exposes the service the notification client needs, so any other
        // session type fails before the SDK is called.
        val service = (session as? RustSyncSession)?.service
            ?: return NotificationLookup.Failed("Die Nachricht konnte nicht geladen werden")
        return ffi {
            val client = clientProvider().notificationClient(
                NotificationProcessSetup.SingleProcess(service),
            )
            try {
                // Location updates are mapped to FilteredOut, the same as SDK-filtered events.
                // Other events carry the domain item and any received image.
                when (val status = client.getNotification(event.roomId, event.eventId)) {
                    is NotificationStatus.Event ->
                        if (status.item.isLocationUpdate()) NotificationLookup.FilteredOut
                        else NotificationLookup.Found(status.item.toDomain(event), status.item.receivedImage())
                    NotificationStatus.EventFilteredOut -> NotificationLookup.FilteredOut
                    NotificationStatus.EventNotFound -> NotificationLookup.NotFound
                    NotificationStatus.EventRedacted -> NotificationLookup.Redacted
                }
            } finally {
                // A new client is created for each lookup and destroyed here, even when
                // getNotification throws.
                client.destroy()
            }
        }.getOrElse { e ->
            NotificationLookup.Failed(e.message ?: "Die Nachricht konnte nicht geladen werden")
        }
    }

    private companion object {
        /**
         * Reason tag passed to withLease for push-triggered lookups.
         */
        const val LEASE_REASON = "push"
    }
}
