package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.model.PendingSend
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Treibt die Warteschlange an: offline steht sie still, beim Online-Gehen leert
 * sie sich am Stück, und solange die Verbindung steht schickt sie fällige
 * Einträge in ihrem Takt.
 *
 * Zwei Flows schalten einander: nur solange erreichbar, schaut die Schlange auf
 * ihren Bestand. `collectLatest` räumt jede Schleife auf, sobald sich einer der
 * beiden ändert – offline fällt sie schlicht weg.
 */
class OutboxFlusher(
    private val pending: Flow<List<PendingSend>>,
    private val reachable: Flow<Boolean>,
    private val flush: suspend () -> Unit,
    private val clock: () -> Long = System::currentTimeMillis,
    private val sleep: suspend (Long) -> Unit = { delay(it) },
) {
    constructor(sender: OutgoingMessageSender, reachable: Flow<Boolean>) : this(
        sender.pending(),
        reachable,
        { sender.flush() },
    )

    suspend fun run() {
        // Offline maps to an empty list, so millisUntilDue returns null and nothing is flushed. A
        // change in either flow cancels any pending sleep and recomputes the wait.
        combine(reachable, pending) { online, list -> if (online) list else emptyList() }
            .collectLatest { list ->
                val wait = OutboxRules.millisUntilDue(list, clock()) ?: return@collectLatest
                // Failed entries never count toward the wait, and the wait is never negative.
                if (wait > 0) sleep(wait)
                flush()
            }
    }
}
