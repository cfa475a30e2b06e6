package de.quavilin.pikopop.core.matrix.presence

import de.quavilin.pikopop.core.matrix.model.UserPresence

/**
 * Veröffentlicht die eigene Anwesenheit gegenüber Matrix.
 */
interface PresenceSink {
    /**
     * Success and failure both come back in the Result for the caller to inspect.
     */
    suspend fun publish(presence: UserPresence): Result<Unit>
}
