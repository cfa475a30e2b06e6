package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.NotificationLookup
import de.quavilin.pikopop.core.matrix.model.PushedEvent

/**
 * Looks up what can be shown for a pushed event.
 */
interface NotificationSource {
    /**
     * @return the lookup result for [event].
     */
    suspend fun notificationFor(event: PushedEvent): NotificationLookup
}
