package de.quavilin.pikopop.core.matrix.rust

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [AccessTokenRefresher] that serialises refreshes behind a mutex, so concurrent rejections
 * of the same token lead to a single revalidation.
 *
 * The token read ([currentAccessToken]) and the revalidation ([authenticatedProbe]) are
 * injected so this class depends on no concrete client type and fakes cleanly in tests.
 * The work runs through [ffi], which yields `null` on failure.
 */
class SdkAccessTokenRefresher(
    private val currentAccessToken: suspend () -> String,
    private val authenticatedProbe: suspend () -> Unit,
) : AccessTokenRefresher {

    /** Serialises refreshes; see the class kdoc. */
    private val refreshMutex = Mutex()

    /**
     * Yields null if the token still equals the rejected one after the probe, or if any step
     * fails.
     */
    override suspend fun refreshedAfter(rejected: String): String? = ffi {
        // The lock spans the read, probe and re-read. Callers queued with the same rejected token
        // then find the new token and skip a second probe.
        refreshMutex.withLock {
            // If we already have a different token, use it.
            currentAccessToken().takeIf { it != rejected } ?: run {
                // Let the authenticated probe revalidate the session.
                authenticatedProbe()

                // Re-read the token after the probe.
                currentAccessToken().takeIf { it != rejected }
            }
        }
    }.getOrNull()
}
