package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.model.PendingSend

/**
 * Was beim Senden herauskam: sofort angenommen oder in die Warteschlange
 * gestellt.
 */
sealed interface SendAttempt {
    data object Accepted : SendAttempt

    /**
     * Queued carries the queue entry, while Accepted carries nothing.
     */
    data class Queued(val entry: PendingSend) : SendAttempt
}
