/*
 * Turns a push payload into a PushOutcome that tells whether to show, withdraw or ignore a
 * notification. The string overload parses the payload with PushPayload and hands the event to the
 * event overload. That overload asks the provider for a fresh source on each call and maps the
 * source's lookup result case by case. Any failure other than cancellation becomes an Ignored
 * outcome, so callers get a result and not an exception.
 */
package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.IgnoreReason
import de.quavilin.pikopop.core.matrix.model.NotificationLookup
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import kotlin.coroutines.cancellation.CancellationException

/**
 * Wandelt einen Zeiger in das Ergebnis fuer den Dienst um.
 *
 * Haelt keinen Zustand, die Quelle kommt je Aufruf frisch.
 */
class NotificationResolver(private val sourceProvider: suspend () -> NotificationSource?) {

    suspend fun resolve(payload: String): PushOutcome {
        val event = PushPayload.parse(payload) ?: return PushOutcome.Ignored(IgnoreReason.Malformed)
        return resolve(event)
    }

    suspend fun resolve(event: PushedEvent): PushOutcome {
        return try {
            // A null source from the provider yields NoSession before any lookup is attempted.
            val source = sourceProvider() ?: return PushOutcome.Ignored(IgnoreReason.NoSession)

            when (val lookup = source.notificationFor(event)) {
                is NotificationLookup.Found ->
                    PushOutcome.Show(lookup.notification, lookup.image)

                // Von den Regeln aussortiert.
                NotificationLookup.FilteredOut ->
                    PushOutcome.Ignored(IgnoreReason.FilteredByRules)

                NotificationLookup.NotFound ->
                    PushOutcome.Ignored(IgnoreReason.EventNotFound)

                // Geloescht: die Nachricht wird zurueckgezogen.
                NotificationLookup.Redacted ->
                    PushOutcome.Withdraw(event.roomId, event.eventId)

                is NotificationLookup.Failed ->
                    PushOutcome.Ignored(IgnoreReason.Unresolvable)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates, since the
            // general Throwable catch below would otherwise swallow it.
            throw e
        } catch (e: Throwable) {
            // Sonst nie werfen.
            PushOutcome.Ignored(IgnoreReason.Unresolvable)
        }
    }
}
