package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import uniffi.matrix_sdk.OAuthAuthorizationData

class RustMatrixRepository(
    internal val sessionStore: SessionStore,
    internal val holder: MatrixClientHolder
) : MatrixRepository, SyncManagerOwner, PresenceOwner {
    private var pendingAuthorization: OAuthAuthorizationData? = null
    private var pendingState: String? = null
    internal var restoredUserId: String? = null
    internal val sessions = MutableStateFlow<SessionState>(SessionState.SignedOut)

    // Guards pendingAuthorization and pendingState.
    private val pendingLoginMutex = Mutex()

    // Guards restoredUserId.
    internal val restoreMutex = Mutex()

    override suspend fun passwordLogin(
        homeserver: HomeserverInfo,
        username: String,
        password: String
    ): LoginResult = offMainThread {
        try {
            val client = holder.clientFor(ClientTarget.Discover(homeserver.baseUrl))
            client.login(
                username = username,
                password = password,
                initialDeviceName = "Piko Pop",
                deviceId = null
            )
            val session = client.session().toDomain()
            // The session is persisted and the handlers attached before SignedIn is published, so
            // observers never see a signed-in state without stored credentials.
            sessionStore.write(session)
            restoreMutex.withLock { restoredUserId = session.userId }
            // A successful password login drops any half-finished OIDC flow.
            clearPendingLogin()
            attachDelegate(client)
            attachNotificationHandler(client)
            sessions.value = SessionState.SignedIn(session.userId, session.deviceId, session.homeserverUrl)
            syncManager.onSessionAvailable()
            LoginResult.Success(session)
        } catch (failure: Throwable) {
            PasswordLoginFailure.of(failure, password)
        }
    }

    override suspend fun cancelOidcLogin() {
        // The pending authorization is read under the lock, but the abort runs after the lock is
        // released, so the mutex is not held across the client call.
        val authorization = pendingLoginMutex.withLock { pendingAuthorization }
        authorization?.let { ffi { holder.current()?.abortOauthAuth(it) } }
        // Pending state is cleared even when no authorization was pending or no client is current.
        clearPendingLogin()
    }

    internal suspend fun clearPendingLogin() {
        pendingLoginMutex.withLock {
            pendingAuthorization = null
            pendingState = null
        }
    }
}
