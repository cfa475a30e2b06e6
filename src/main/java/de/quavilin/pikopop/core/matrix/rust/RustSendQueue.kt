package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueueProblem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.SendQueueRoomErrorListener

/** Ersatztext, wenn der Fehler des SDK keine eigene Meldung trägt. */
private const val QUEUE_DISABLED = "Die Sendewarteschlange wurde abgeschaltet"

/**
 * Schaltet die vom SDK angehaltene Warteschlange wieder zu und meldet ihre später
 * auftretenden Sperren.
 */
class RustSendQueue(private val clients: Flow<Client?>) : SendQueue {

    /**
     * Reads only the client current at call time; with no session, requireNotNull throws
     * IllegalArgumentException before any SDK call.
     */
    override suspend fun enable() = ffi {
        // Ohne angemeldete Sitzung schlägt das Zuschalten fehl.
        requireNotNull(clients.first()) { "Ohne Sitzung kann nicht gesendet werden" }
            .enableAllSendQueues(true)
    }

    /**
     * When the client changes, the previous client's subscription is cancelled; while there is no
     * client, nothing is reported.
     */
    override fun problems(): Flow<SendQueueProblem> = clients.flatMapLatest { client ->
        if (client == null) emptyFlow() else client.reportedProblems()
    }

    /** Fehlersenke des SDK in einen Fluss übersetzen. */
    internal fun Client.reportedProblems(): Flow<SendQueueProblem> = callbackFlow {
        // The handle is kept so that closing the flow can end the SDK subscription.
        val handle = this@reportedProblems.subscribeToSendQueueStatus(object : SendQueueRoomErrorListener {
            override fun onError(roomId: String, error: ClientException) {
                // Fehler beim Senden in den Fluss, etwa nach dessen Schließen, werden verworfen.
                runCatching { trySend(SendQueueProblem(roomId, error.message ?: QUEUE_DISABLED)) }
            }
        })
        // Errors while cancelling are swallowed so that closing the flow does not fail.
        awaitClose { runCatching { handle.cancel() } }
    }.flowOn(Dispatchers.IO)
}
