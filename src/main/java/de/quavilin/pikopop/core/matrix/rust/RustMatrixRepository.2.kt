/*
 * Holds the state behind a Matrix repository built on the Rust SDK: a stored session record in
 * sessionStore, a session-state flow, and helpers for sync, sending, notifications and presence.
 * The SDK reads and writes tokens through sessionDelegate, which hands back only a stored record
 * whose user id matches and copies new tokens onto that record. holder returns the stored record's
 * client, first running restoreSession for get and getOrNull, and the token refresher, clientApi
 * and the notification resolver all share it. A hard auth error sets sessions to LoggedOut. The
 * room, invitation and client flows come straight from syncManager.
 */
package de.quavilin.pikopop.core.matrix.rust

import android.content.Context
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.OidcClientMetadata
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver
import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceCoordinator
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.push.NotificationResolver
import de.quavilin.pikopop.core.matrix.push.NotificationRouter
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sync.SyncManager
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.ClientDelegate
import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.ClientSessionDelegate
import org.matrix.rustcomponents.sdk.Session
import org.matrix.rustcomponents.sdk.TaskHandle
import uniffi.matrix_sdk.OAuthAuthorizationData

/**
 * The [MatrixRepository] backed by the Matrix Rust SDK.
 */
class RustMatrixRepository(
    context: Context,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {
    private var clientDelegateHandle: TaskHandle? = null
    private var pendingAuthorization: OAuthAuthorizationData? = null
    private var pendingState: String? = null
    private var restoredUserId: String? = null

    private val paths = MatrixStorePaths(context.applicationContext)
    private val sessionStore: SessionStore = PreferencesSessionStore(context.applicationContext)
    private val resolver = HomeserverResolver()
    private val packPreferences = PackPreferences(context.applicationContext)

    private val oidcMetadata = OidcClientMetadata(
        clientUri = "https://app.example",
        clientLogoUri = "https://app.example/assets/logo.png",
        clientPolicyUri = "https://app.example/docs/privacy-policy",
        clientTosUri = "https://app.example/docs/user-safeguarding-strategy",
        clientName = "PikoPop",
        contacts = listOf("mailto:contact@app.example"),
        redirectUris = listOf("pikopop://oidcredirect"),
    )

    /**
     * SupervisorJob stops one failed child coroutine from cancelling the others in this scope, and
     * Dispatchers.IO suits blocking SDK and disk work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val httpClient = OkHttpClient.Builder().build()
    private val packMutex = Mutex()

    private val sessionDelegate = object : ClientSessionDelegate {
        override fun retrieveSessionFromKeychain(userId: String): Session {
            // With no stored record, the restore fails with ClientException.Generic rather than
            // building an empty session.
            val current = sessionStore.current.value ?: throw ClientException.Generic(
                "Could not restore the Matrix session from secure storage.",
                null,
            )
            // A record for another account is rejected; for example, a stored "@a:x" asked for as
            // "@b:x" throws instead of handing over the tokens of a.
            if (current.userId != userId) {
                throw ClientException.Generic("The persisted Matrix session did not match the restored account.", null)
            }
            return current.toSdkSession()
        }

        // The access and refresh tokens are copied onto the stored record; with nothing stored, the
        // SDK's session is not saved.
        override fun saveSessionInKeychain(session: Session) {
            val previous = sessionStore.current.value ?: return
            sessionStore.save(previous.copy(accessToken = session.accessToken, refreshToken = session.refreshToken))
        }
    }

    private val clientDelegate = object : ClientDelegate {
        override fun didReceiveAuthError(isSoftLogout: Boolean) {
            // Only a hard auth error changes the state; a soft logout leaves sessions as it is.
            if (!isSoftLogout) {
                sessions.value = SessionState.LoggedOut
            }
        }

        // Nothing happens here on refresh; new tokens reach storage only through
        // sessionDelegate.saveSessionInKeychain, when the SDK calls it.
        override fun didRefreshTokens() = Unit
    }

    internal val holder = object : MatrixClientHolder {
        override suspend fun get(): Client {
            // A null result from restoreSession skips this step, and a failed Result is rethrown,
            // so callers see the restore error rather than a missing client.
            restoreSession()?.getOrThrow()
            return sessionStore.current.value?.client
                ?: throw IllegalStateException("Matrix requires a signed-in account.")
        }

        override suspend fun getOrNull(): Client? {
            restoreSession()?.getOrThrow()
            return sessionStore.current.value?.client
        }

        // Skips restoreSession, so this never waits for or starts a restore, and it returns null
        // while no client is stored.
        override suspend fun getCached(): Client? = sessionStore.current.value?.client

        // Uses the same client as get, with the same restore step and the same sign-in
        // requirement.
        override suspend fun getSlidingSync(): Client = get()
    }
    private val accessTokenRefresher = SdkAccessTokenRefresher(holder)
    override val clientApi = ClientApi(holder, accessTokenRefresher)

    /**
     * Starts as NeedsSignIn; clientDelegate writes LoggedOut into it, and sessionState shows it to
     * callers read-only.
     */
    private val sessions = MutableStateFlow<SessionState>(SessionState.NeedsSignIn)
    private val pendingLoginMutex = Mutex()
    /**
     * It is internal, so other code in this module can take this lock around restores.
     */
    internal val restoreMutex = Mutex()
    private val syncSessionFactory = SyncSessionFactory(context.applicationContext, paths, sessionDelegate, clientDelegate)
    /**
     * this is passed as the SyncManagerOwner while the object is still being built, so properties
     * declared above are already set, but those below it, such as sendQueue, are not yet.
     */
    private val syncManager = SyncManager(
        owner = this,
        scope = scope,
    )
    override val sessionState: StateFlow<SessionState> = sessions.asStateFlow()

    override val clients: Flow<Client> = syncManager.clients

    private val sendQueue = SendQueue()
    override val roomSnapshots: Flow<RoomListSnapshot> = syncManager.roomSnapshots
    override val invitationSnapshots: Flow<List<Invitation>> = syncManager.invitationSnapshots
    private val notificationResolver = NotificationResolver(clientProvider = holder, clientApi = clientApi)
    private val notificationRouter = NotificationRouter()
    private val notificationRules = NotificationRuleBook(clientApi)
    private val presence = PresenceCoordinator(clientApi)

    private var notificationHandlerAttached = false
}
