package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceSink

/**
 * Forwards outbound presence updates to [RustMatrixRepository.publishPresence]
 * and hands its result back unchanged.
 */
internal class RustMatrixRepositoryPresenceSink(
    private val repository: RustMatrixRepository,
) : PresenceSink {
    /**
     * Declared internal, so only this module can create the sink.
     */
    override suspend fun publish(presence: UserPresence): Result<Unit> =
        repository.publishPresence(presence)
}
