package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.AccountAction
import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.OidcLoginRequest
import de.quavilin.pikopop.core.matrix.model.Password
import de.quavilin.pikopop.core.matrix.model.RefreshResult
import de.quavilin.pikopop.core.matrix.model.RestoreResult
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.model.SyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface SessionRepository {
    /**
     * A StateFlow, so the current state can be read through value without collecting.
     */
    val sessionState: StateFlow<SessionState>
    /** Try to restore a saved session. */
    suspend fun restoreSession(): RestoreResult
    /** Refresh the session. */
    suspend fun refreshSession(): RefreshResult
    /**
     * Answers only yes or no, unlike restoreSession and refreshSession, which return detailed
     * result types.
     */
    suspend fun ensureSession(): Boolean
    /** Log in with a username and password. */
    suspend fun passwordLogin(homeserver: HomeserverInfo, username: String, password: Password): LoginResult
    /** Resolve what we know about a homeserver into what the user needs to see. */
    suspend fun discoverHomeserver(serverName: String): HomeserverDiscovery

    /**
     * Start an OIDC login against [homeserver].
     */
    suspend fun startOidcLogin(homeserver: HomeserverInfo): Result<OidcLoginRequest>

    /**
     * Complete an OIDC login from its redirect.
     */
    suspend fun completeOidcLogin(redirectUri: String): LoginResult

    /** Abandon the login in flight. */
    suspend fun cancelOidcLogin()

    /**
     * The URL of the homeserver's account management, targeted at [action].
     */
    suspend fun accountManagementUrl(action: AccountAction): Result<String>
    /**
     * Returns no result, unlike the login calls.
     */
    suspend fun logout()
    /**
     * A plain Flow, unlike sessionState, so there is no current value to read without
     * collecting.
     */
    fun observeSyncState(): Flow<SyncState>
}
