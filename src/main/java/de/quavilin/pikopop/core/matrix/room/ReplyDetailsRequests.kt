package de.quavilin.pikopop.core.matrix.room

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Nachladen nicht lokal vorhandener Antwortinhalte: je Event-ID wird höchstens einmal ein
 * Nachladeversuch in [scope] gestartet; Fehler des Versuchs werden abgefangen.
 */
class ReplyDetailsRequests(
    private val scope: CoroutineScope,
    private val fetch: suspend (String) -> Unit,
) {
    /**
     * A concurrent set means simultaneous calls start one fetch per ID. IDs are never removed, so
     * a failed fetch is never retried.
     */
    private val requested = ConcurrentHashMap.newKeySet<String>()

    /** Meldet einen fehlenden Antwortinhalt; je Event-ID genau ein Nachladeversuch. */
    fun onUnavailable(eventId: String) {
        if (!requested.add(eventId)) return // bereits angefragt
        scope.launch { runCatching { fetch(eventId) } } // Fehler werden ignoriert
    }
}
