package de.quavilin.pikopop.core.matrix.rust

import android.content.Context
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.OidcClientMetadata
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver
import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.OidcLoginRequest
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.oidc.OidcAuthorizationUrl
import de.quavilin.pikopop.core.matrix.oidc.OidcRedirectOutcome
import de.quavilin.pikopop.core.matrix.oidc.OidcRedirectParser
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sync.SyncManager
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import uniffi.matrix_sdk.OAuthAuthorizationData

class RustMatrixRepository(
    context: Context,
    paths: MatrixStorePaths,
    store: SessionStore,
    private val resolver: HomeserverResolver,
    preferences: PackPreferences,
    private val oidcMetadata: OidcClientMetadata,
    private val scope: CoroutineScope,
    private val client: OkHttpClient = OkHttpClient(),
    private val userAgent: String = "PikoPop/1.0",
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    internal val holder = MatrixClientHolder(context, paths, store)

    // Schützt die begonnene OIDC-Anmeldung zwischen startOidcLogin und
    // completeOidcLogin.
    private val pendingLoginMutex = Mutex()
    private var pendingAuthorization: OAuthAuthorizationData? = null
    private var pendingState: String? = null

    override val syncManager: SyncManager
    override val sessionState: StateFlow<SessionState>
    override val sendQueue: SendQueue

    override suspend fun discoverHomeserver(serverName: String): HomeserverDiscovery =
        resolver.resolve(serverName)

    override suspend fun startOidcLogin(homeserver: HomeserverInfo): Result<OidcLoginRequest> = ffi {
        val sdkClient = holder.clientFor(ClientTarget.Discover(homeserver.baseUrl))
        val authorizationData = sdkClient.urlForOauth(oidcMetadata.toSdk(), null, null, null, null)
        val redirectUrl = authorizationData.loginUrl()
        // The state is taken from the URL the SDK built, so the redirect can be checked against it
        // later. If it is missing, error() throws before anything is stored.
        val state = OidcAuthorizationUrl.stateOf(redirectUrl)
            ?: error("die Autorisierungs-URL enthält keinen state-Parameter")
        // Written only after the URL was built, so a failed start never overwrites an earlier
        // pending login.
        pendingLoginMutex.withLock {
            pendingAuthorization = authorizationData
            pendingState = state
        }
        OidcLoginRequest(redirectUrl, state)
    }

    override suspend fun completeOidcLogin(redirectUri: String): LoginResult {
        // No stored state means no login was started, which is reported as Cancelled rather than
        // Failed.
        val state = pendingLoginMutex.withLock { pendingState }
            ?: return LoginResult.Cancelled
        // Completion needs the client the holder currently has. Without one, the redirect is not
        // parsed at all.
        val sdkClient = holder.current() ?: return LoginResult.Failed("keine laufende Anmeldung")
        // A state mismatch leaves the pending login in place, so a later redirect with the right
        // state can still complete it. Provider errors and cancellation clear it.
        return when (val outcome = OidcRedirectParser.parse(redirectUri, expectedState = state)) {
            is OidcRedirectOutcome.AuthorizationCode -> ffi {
                val session = sdkClient.completeOidcLogin(redirectUri)
                LoginResult.Authenticated(session.toSessionCredentials())
            }.getOrElse { LoginResult.Failed(it.message ?: "Anmeldung fehlgeschlagen") }
            is OidcRedirectOutcome.ProviderError -> {
                clearPendingLogin()
                LoginResult.ProviderError(outcome.code, outcome.description)
            }
            OidcRedirectOutcome.StateMismatch -> LoginResult.StateMismatch
            OidcRedirectOutcome.Cancelled -> { clearPendingLogin(); LoginResult.Cancelled }
        }
    }

}
