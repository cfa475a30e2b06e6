package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.model.RegisteredPusher
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.core.matrix.push.PusherRegistration
import kotlinx.coroutines.flow.Flow

/** The push seam. */
interface PushRepository {
    /** The local notification rule book the push body is judged by. */
    val notificationRules: NotificationRuleBook

    /**
     * A stream of notification outcomes, separate from [resolvePushedEvent], which resolves one
     * pushed event on demand.
     */
    fun observeNotifications(): Flow<PushOutcome>

    /** Resolves a pushed event into a notification outcome. */
    suspend fun resolvePushedEvent(event: PushedEvent): PushOutcome

    /** Registers the app's own pusher. */
    suspend fun registerPusher(registration: PusherRegistration): Result<Unit>

    /** Drops one pusher by its pushkey. */
    suspend fun removePusher(pushkey: String): Result<Unit>

    /** The own pushers as the server holds them. */
    suspend fun pushers(): Result<List<RegisteredPusher>>
}
