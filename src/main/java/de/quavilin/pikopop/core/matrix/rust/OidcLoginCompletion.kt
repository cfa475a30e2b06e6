/*
 * Finishes the OAuth redirect on the client, then stores the resulting session, points the
 * repository at that client, publishes the signed-in state and starts sync.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.SessionState

import kotlinx.coroutines.sync.withLock

import org.matrix.rustcomponents.sdk.Client

/** Completes an OIDC callback and moves the repository into an authenticated state. */
internal class OidcLoginCompletion(
    private val client: Client,
    private val redirectUri: String,
    private val repository: RustMatrixRepository,
) {
    suspend operator fun invoke(): LoginResult {
        client.loginWithOauthCallback(redirectUri)
        val stored = client.session().toDomain()
        repository.sessionStore.write(stored)
        // The restored user id is set while holding the repository's restore mutex.
        repository.restoreMutex.withLock { repository.restoredUserId = stored.userId }
        repository.clearPendingLogin()
        repository.attachDelegate(client)
        repository.attachNotificationHandler(client)
        // Published only after persistence and client attachment, then sync is told the session
        // exists.
        repository.sessions.value = SessionState.SignedIn(stored.userId, stored.deviceId, stored.homeserverUrl)
        repository.syncManager.onSessionAvailable()
        return LoginResult.Success(stored)
    }
}
