package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/**
 * Was zum Darstellen einer Live-Standort-Meldung gebraucht wird: die Uhr,
 * die eigene Position und die beobachtete Freigabe zu einem Event.
 */
class LiveLocationContext(
    val now: () -> Long,
    val ownPosition: GeoPoint?,
    val observedFor: (event: TimelineEvent) -> LiveLocationShare?,
) {
    /**
     * now() is read on every call, so each item is built against the current time. If observedFor
     * returns null, only the message's own fix is used.
     */
    fun itemFor(event: TimelineEvent, content: MessageContent.LiveLocation): LiveLocationItem =
        LiveLocationItem.of(
            content = content,
            senderName = event.senderName,
            isOwn = event.isOwn,
            observed = observedFor(event),
            nowMillis = now(),
            ownPosition = ownPosition,
        )
}
