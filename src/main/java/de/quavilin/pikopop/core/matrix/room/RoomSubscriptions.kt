package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.RoomSummary
import java.util.concurrent.CancellationException

/**
 * Abonniert die bis zu [LIMIT] zuletzt aktiven Räume.
 *
 * Eine unveränderte Auswahl wird nicht erneut abonniert. Schlägt das Abonnieren
 * fehl, wird beim nächsten Aufruf erneut abonniert.
 */
internal class RoomSubscriptions(private val subscribe: suspend (List<String>) -> Unit) {
    /**
     * Null means no selection is known to be active, so the next non-empty selection is always
     * sent.
     */
    private var subscribed: List<String>? = null

    suspend fun follow(rooms: List<RoomSummary>) {
        val focus = rooms
            .sortedByDescending { it.lastActivityAtMillis }
            .take(LIMIT)
            .map { it.roomId }
        // An empty selection is skipped and leaves the previous state untouched.
        if (focus.isEmpty() || focus == subscribed) return

        try {
            subscribe(focus)
            subscribed = focus
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of counting as a failed
            // subscribe.
            throw cause
        } catch (cause: Exception) {
            // Forgetting the selection forces a retry on the next call, even with the same rooms.
            subscribed = null
        }
    }

    companion object {
        /** Höchstzahl gleichzeitig abonnierter Räume. */
        const val LIMIT = 20
    }
}
