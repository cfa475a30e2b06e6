package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.IgnoreReason
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Takes a push payload or a foreground event, resolves it into a [PushOutcome] and publishes every
 * outcome on [outcomes].
 */
class NotificationRouter(private val resolver: NotificationResolver) {
    /**
     * No replay, so late collectors miss earlier outcomes. Once 32 outcomes are buffered for a
     * slow collector, emit suspends the caller.
     */
    private val routed = MutableSharedFlow<PushOutcome>(extraBufferCapacity = 32)

    /** Every outcome this router has resolved. */
    fun outcomes(): Flow<PushOutcome> = routed.asSharedFlow()

    /**
     * Decodes and resolves one push payload. An unreadable payload is an ignored push
     * ([IgnoreReason.Malformed]) and is not published on [outcomes].
     */
    suspend fun fromPush(payload: String): PushOutcome {
        return route(
            event = PushPayload.parse(payload) ?: return PushOutcome.Ignored(IgnoreReason.Malformed),
        )
    }

    /** Resolves an event that is already at hand, so no push payload is decoded. */
    suspend fun fromForeground(event: PushedEvent): PushOutcome = route(event)

    /**
     * The outcome is emitted before it is returned, so a slow collector can delay the push or
     * foreground caller.
     */
    suspend fun route(event: PushedEvent): PushOutcome = resolver.resolve(event).also { outcome ->
        routed.emit(outcome)
    }
}
