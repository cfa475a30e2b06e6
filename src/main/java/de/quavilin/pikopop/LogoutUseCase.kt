package de.quavilin.pikopop

import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.livelocation.LiveLocationShutdown
import de.quavilin.pikopop.push.NotificationCenter
import de.quavilin.pikopop.push.PushRegistrar

import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Tears down a signed-in session in order. Each step is independent, so a failure in
 * one never blocks the rest (the local wipe still runs even if the network logout throws).
 */
class LogoutUseCase @Inject constructor(
    private val repository: SessionRepository,
    private val sessionStore: SessionStore,
    private val wipers: @JvmSuppressWildcards Set<@JvmSuppressWildcards LocalDataWiper>,
    private val liveLocations: LiveLocationShutdown,
    private val push: PushRegistrar,
    private val notifications: NotificationCenter,
) {
    /**
     * Run the teardown. Never throws. It runs to the end even when the caller's scope is
     * cancelled: the session flipping to signed out pops the screen whose scope started it.
     */
    suspend operator fun invoke() = withContext(NonCancellable) {
        // Stop our ongoing live-location shares first.
        runCatching { liveLocations.endAll() }
        // End push while the session can still remove the pusher, and withdraw the notifications.
        runCatching { push.onSessionEnded() }
        runCatching { notifications.onSessionEnded() }
        // Best-effort network logout; a failure is swallowed.
        runCatching { repository.logout() }
        // Drop the stored session.
        runCatching { sessionStore.clear() }
        // Finally wipe the local data.
        wipers.forEach { runCatching { it.wipe() } }
    }
}
