/*
 * Adapts the Matrix Rust SDK client to the app's MatrixRepository, with sessionStore as the record
 * of who is signed in and the sessions flow as the published state. Password login, the two-step
 * OIDC login (its pending data kept under pendingLoginMutex) and restoreSession set sessions to
 * SignedIn and then call syncManager.onSessionAvailable. endSession and logout run wipeLocalState
 * and set Ended or SignedOut. Most operations go through restoredClient, which restores the stored
 * session into the holder's client once per user under restoreMutex and attaches the client and
 * notification callbacks. Room lists, invitations and spaces follow syncManager.currentSession,
 * while security state, own profile and live locations restart on every sessions change.
 */
package de.quavilin.pikopop.core.matrix.rust

import android.content.Context
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.OidcClientMetadata
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.RoomMediaTimeline
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.SessionVerification
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver
import de.quavilin.pikopop.core.matrix.model.AccountAction
import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import de.quavilin.pikopop.core.matrix.model.IgnoreReason
import de.quavilin.pikopop.core.matrix.model.ImagePackRead
import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailure
import de.quavilin.pikopop.core.matrix.model.LiveLocationFailureKind
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.NewRoom
import de.quavilin.pikopop.core.matrix.model.OidcLoginRequest
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import de.quavilin.pikopop.core.matrix.model.OwnProfile
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackMove
import de.quavilin.pikopop.core.matrix.model.PackPlacement
import de.quavilin.pikopop.core.matrix.model.PackWrite
import de.quavilin.pikopop.core.matrix.model.Password
import de.quavilin.pikopop.core.matrix.model.PresenceReading
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.model.RecoveryFailure
import de.quavilin.pikopop.core.matrix.model.RecoveryKey
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.RefreshResult
import de.quavilin.pikopop.core.matrix.model.RegisteredPusher
import de.quavilin.pikopop.core.matrix.model.RestoreResult
import de.quavilin.pikopop.core.matrix.model.RoomDetails
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.RoomPackRead
import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionEndReason
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.model.UserMatch
import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.oidc.OidcAuthorizationUrl
import de.quavilin.pikopop.core.matrix.oidc.OidcRedirectOutcome
import de.quavilin.pikopop.core.matrix.oidc.OidcRedirectParser
import de.quavilin.pikopop.core.matrix.presence.PresenceCoordinator
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.presence.PresenceSource
import de.quavilin.pikopop.core.matrix.presence.PresenceWatcher
import de.quavilin.pikopop.core.matrix.push.NotificationResolver
import de.quavilin.pikopop.core.matrix.push.NotificationRouter
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.core.matrix.push.PusherFormat
import de.quavilin.pikopop.core.matrix.push.PusherRegistration
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueueRevival
import de.quavilin.pikopop.core.matrix.sync.SyncManager
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import de.quavilin.pikopop.core.matrix.sync.SyncSessionFactory
import de.quavilin.pikopop.core.matrix.sync.TerminalErrorClassifier
import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import org.matrix.rustcomponents.sdk.AccountManagementAction
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.ClientDelegate
import org.matrix.rustcomponents.sdk.ClientSessionDelegate
import org.matrix.rustcomponents.sdk.HttpPusherData
import org.matrix.rustcomponents.sdk.MediaSource
import org.matrix.rustcomponents.sdk.Membership
import org.matrix.rustcomponents.sdk.OAuthConfiguration
import org.matrix.rustcomponents.sdk.PresenceState
import org.matrix.rustcomponents.sdk.PushFormat
import org.matrix.rustcomponents.sdk.PusherIdentifiers
import org.matrix.rustcomponents.sdk.PusherKind
import org.matrix.rustcomponents.sdk.Room
import org.matrix.rustcomponents.sdk.Session
import org.matrix.rustcomponents.sdk.TaskHandle
import uniffi.matrix_sdk.OAuthAuthorizationData
import uniffi.matrix_sdk_common.BackgroundTaskFailureReason

/**
 * Passed as initialDeviceName in passwordLogin; the OIDC path does not use it.
 */
private const val PIKO_POP_DEVICE_NAME = "Piko Pop"

/** Entfernt den Depot-Raum aus der Raumliste, sofern einer gesetzt ist. */
internal fun RoomListSnapshot.withoutDepot(depotRoomId: String?): RoomListSnapshot =
    if (depotRoomId == null) this else copy(rooms = rooms.filterNot { it.roomId == depotRoomId })

/**
 * On failure, swaps the SDK exception for an IllegalStateException whose message is
 * RoomEditFailure.reasonOf(exception), without keeping the exception as cause; success stays
 * Result.success(Unit). setRoomName and setRoomTopic use it, setRoomFavourite does not.
 */
internal fun Result<Unit>.withEditReason(): Result<Unit> =
    exceptionOrNull()
        ?.let { Result.failure(IllegalStateException(RoomEditFailure.reasonOf(it))) }
        ?: Result.success(Unit)

/**
 * Same replacement as withEditReason but with AvatarEditFailure's wording; setOwnAvatar and
 * removeOwnAvatar run their results through it.
 */
internal fun Result<Unit>.withAvatarReason(): Result<Unit> =
    exceptionOrNull()
        ?.let { Result.failure(IllegalStateException(AvatarEditFailure.reasonOf(it))) }
        ?: Result.success(Unit)

/**
 * One-to-one mapping used by publishPresence; the when has no else branch, so a new UserPresence
 * value will not compile until it is mapped here.
 */
private fun UserPresence.toSdk(): PresenceState = when (this) {
    UserPresence.ONLINE -> PresenceState.ONLINE
    UserPresence.UNAVAILABLE -> PresenceState.UNAVAILABLE
    UserPresence.OFFLINE -> PresenceState.OFFLINE
}

/**
 * SignOutDevice carries its device id into DeviceDelete; accountManagementUrl hands the mapped
 * action to client.accountUrl.
 */
private fun AccountAction.toSdk(): AccountManagementAction = when (this) {
    AccountAction.DeviceList -> AccountManagementAction.DevicesList
    is AccountAction.SignOutDevice -> AccountManagementAction.DeviceDelete(deviceId)
}

/**
 * Copies the app's OIDC metadata into the SDK configuration used by urlForOauth;
 * staticRegistrations is always passed empty.
 */
private fun OidcClientMetadata.toSdk(): OAuthConfiguration =
    OAuthConfiguration(
        clientName = clientName,
        redirectUri = redirectUri,
        clientUri = clientUri,
        logoUri = logoUri,
        tosUri = tosUri,
        policyUri = policyUri,
        staticRegistrations = emptyMap(),
    )

/**
 * EventIdOnly is the only format mapped, and registerPusher sends it as the HTTP pusher format.
 */
private fun PusherFormat.toSdk(): PushFormat = when (this) {
    PusherFormat.EventIdOnly -> PushFormat.EVENT_ID_ONLY
}

/**
 * Failure message when client.accountUrl returns null for the requested action.
 */
internal const val ACCOUNT_URL_MISSING = "Dieser Server bietet keine Kontoverwaltung an"

/**
 * Returned by recoverWithKey when key.isWellFormed() is false, before any SDK call.
 */
internal const val RECOVERY_KEY_MALFORMED = "Das sieht nicht wie ein Wiederherstellungsschlüssel aus"

internal const val PACK_NOT_A_ROOM_PACK = "Dieses Pack stammt nicht aus einem Raum"

/**
 * Fallback MIME type in openMediaFile when the caller passes null.
 */
private const val OCTET_STREAM = "application/octet-stream"

/**
 * Message of the IllegalArgumentException thrown by room(roomId) when the client does not know the
 * room.
 */
internal const val ROOM_UNKNOWN = "Dieser Raum ist nicht verfügbar"

/**
 * With SharingStarted.WhileSubscribed, roomSnapshots and invitationSnapshots keep their upstream
 * running for 5,000 ms after the last collector leaves; a collector arriving within that window
 * gets the replayed value without a restart of the upstream collection.
 */
private const val SUBSCRIPTION_GRACE_MILLIS = 5_000L


/**
 * The [MatrixRepository] backed by the Matrix Rust SDK.
 *
 * Each operation resolves the restored client anew instead of holding one; every SDK call is
 * dispatched through [ffi] so that failures come back as a [Result].
 */
class RustMatrixRepository(
    appContext: Context,
    private val storePaths: MatrixStorePaths,
    internal val sessionStore: SessionStore,
    private val resolver: HomeserverResolver,
    private val packPreferences: PackPreferences,
    private val oidcMetadata: OidcClientMetadata,
    private val scope: CoroutineScope,
    private val httpClient: OkHttpClient,
    userAgent: String = "PikoPop/1.0",
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    // Serialises pack edits so concurrent moves, retires and toggles don't interleave.
    internal val packMutex = Mutex()

    /**
     * Handle returned by setDelegate; attachDelegate cancels the previous one before registering
     * again, and wipeLocalState cancels and clears it.
     */
    private var clientDelegateHandle: TaskHandle? = null
    /**
     * True only after registerNotificationHandler succeeded; while it is true later calls skip
     * registration, and wipeLocalState resets it so the next client registers again.
     */
    private var notificationHandlerAttached: Boolean = false
    /**
     * User id whose session has been restored into the holder's current client; restoredClient
     * calls restoreSession only when this differs from the stored user id, and passwordLogin sets
     * it directly because its client is already logged in.
     */
    internal var restoredUserId: String? = null

    // Schützt die begonnene OIDC-Anmeldung zwischen startOidcLogin und
    // completeOidcLogin.
    private var pendingAuthorization: OAuthAuthorizationData? = null
    /**
     * A null state means no OIDC login is pending, in which case completeOidcLogin returns
     * Cancelled without touching the client.
     */
    private var pendingState: String? = null

    /**
     * Passed to MatrixClientHolder; the SDK calls it to fetch a stored session by user id and to
     * hand over sessions to persist.
     */
    private val sessionDelegate =
    object : ClientSessionDelegate {
        // Blocks the SDK's calling thread until the store is read; a missing session or one of
        // another user makes RetrieveSessionFromKeychain throw instead of returning a session.
        override fun retrieveSessionFromKeychain(userId: String): Session =
            runBlocking { RetrieveSessionFromKeychain(this@RustMatrixRepository, userId)(this) }

        // A failure while saving is swallowed by runCatching, so this callback never throws into
        // the SDK.
        override fun saveSessionInKeychain(session: Session) {
            runCatching {
                runBlocking {
                    SaveSessionInKeychain(this@RustMatrixRepository, session)(this)
                }
            }
        }
    }

    /**
     * Registered on each restored or logged-in client through attachDelegate.
     */
    private val clientDelegate =
    object : ClientDelegate {
        override fun didReceiveAuthError(isSoftLogout: Boolean) {
            // A soft logout leaves the session and its store in place; only a hard auth error
            // ends the session, launched on the scope rather than inside the callback.
            if (!isSoftLogout) {
                // Runs AuthErrorSessionEnd on the repository scope, so the SDK callback returns at
                // once instead of waiting for the session teardown.
                scope.launch { AuthErrorSessionEnd(this@RustMatrixRepository)() }
            }
        }

        // Background task failures are not acted upon.
        override fun onBackgroundTaskErrorReport(taskName: String, error: BackgroundTaskFailureReason) {
        }
    }

    /**
     * Owns the SDK client: clientFor obtains the client for a ClientTarget, current returns the
     * existing one or null, and release, called from wipeLocalState, drops it.
     */
    internal val holder: MatrixClientHolder =
        MatrixClientHolder(
            storePaths,
            userAgent,
            sessionDelegate,
            appContext,
        )

    /**
     * The first lambda reads the current access token from the restored client; the second issues
     * an ignoredUsers request through it and discards the result. Both restore the client first if
     * needed, so they fail when no session is stored.
     */
    private val accessTokenRefresher: SdkAccessTokenRefresher =
        SdkAccessTokenRefresher(
            { restoredClient().session().accessToken },
            { restoredClient().ignoredUsers(); Unit },
        )
    /**
     * HTTP path beside the SDK, built on the OkHttp client and the token refresher; device,
     * pusher, presence, push rule and pack room state calls go through it.
     */
    private val clientApi: ClientApi = ClientApi(httpClient, accessTokenRefresher)

    /**
     * Within this class it is written by passwordLogin, restoreSession, announceSignedIn,
     * endSession and logout; observeSecurityState, observeOwnProfile, observeLiveLocations and the
     * presence coordinator react to its changes.
     */
    internal val sessions: MutableStateFlow<SessionState> = MutableStateFlow(SessionState.Unknown)
    // Guards pendingAuthorization and pendingState.
    private val pendingLoginMutex = Mutex()
    // Guards restoredUserId.
    internal val restoreMutex = Mutex()
    /**
     * The factory runs createSyncSession off the main thread; announceSignedIn and passwordLogin
     * call onSessionAvailable, and wipeLocalState calls onSessionGone.
     */
    override val syncManager: SyncManager =
        SyncManager(
            object: SyncSessionFactory {
                override suspend fun create(): SyncSession = offMainThread { createSyncSession() }
            },
            scope,
        )
    override val sessionState: StateFlow<SessionState> = sessions.asStateFlow()

    /**
     * Properties initialize in declaration order, so syncManager must stay declared above
     * everything that reads it.
     */
    private val clients = RustMatrixRepositorySessionClientFlow(syncManager.currentSession, this)
    /** Zentrale Verwaltung aller ausgehenden Nachrichten. */
    override val sendQueue: SendQueue = RustSendQueue(clients)

    // Revive already-paused per-room send queues, driven by the sync engine's state; failures are swallowed.
    init {
        // The init block sits below sendQueue and syncManager because it reads both, and Kotlin
        // runs initializers and init blocks in declaration order.
        scope.launch {
            runCatching {
                SendQueueRevival(sendQueue, SyncingFlowMap(syncManager.state)).run()
            }
        }
    }
    /**
     * flatMapLatest cancels the previous session's snapshot collection whenever the sync session
     * changes; combine emits only after both the snapshots and the depot room id have produced a
     * value, then again whenever either one changes.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val roomSnapshots: Flow<RoomListSnapshot> =
            combine(
                    syncManager.currentSession.flatMapLatest { session -> flow { emitRoomSnapshots(this, session) } },
                    packPreferences.depotRoomId(),
                    RoomSnapshotsWithoutDepot(),
            ).shareIn(scope, SharingStarted.WhileSubscribed(SUBSCRIPTION_GRACE_MILLIS), replay = 1)

    /**
     * Same per-session switch and sharing as roomSnapshots, without the depot room id.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val invitationSnapshots: Flow<List<Invitation>> =
        syncManager.currentSession.flatMapLatest { session ->
            flow { emitInvitationSnapshots(this, session) }
        }.shareIn(scope, SharingStarted.WhileSubscribed(SUBSCRIPTION_GRACE_MILLIS), replay = 1)

    // Routing decisions for the push receiver; without a stored session there is no notification source.
    private val notificationResolver: NotificationResolver =
        NotificationResolver(
            {
                // The lambda checks the store each time it runs: with no stored session there is
                // no source, otherwise the source reaches the client lazily through
                // restoredClient.
                if (sessionStore.read() == null) null
                else RustNotificationSource(syncManager) { restoredClient() }
            },
        )
    /**
     * Shared by resolvePushedEvent, by the foreground listener that attachNotificationHandler
     * registers, and by observeNotifications, which exposes its outcomes.
     */
    val notificationRouter: NotificationRouter = NotificationRouter(notificationResolver)

    // Push rules, read through the restored client (null if it can't be restored) and the stored session.
    override val notificationRules: NotificationRuleBook =
        RustNotificationRuleBook(
            { runCatching { restoredClient() }.getOrNull() },
            { sessionStore.read() },
            MatrixPushRuleApi(clientApi),
        )

    /**
     * Presence reads go through readPresence over HTTP rather than the SDK, and the coordinator
     * gets a signed-in signal derived from sessions.
     */
    override val presence = PresenceCoordinator(object: PresenceSource {
        override suspend fun read(userId: String): PresenceReading = readPresence(userId)
    }, RustMatrixRepositoryPresenceSink(this), RustMatrixRepositorySignedInFlow(sessions), scope)

    override suspend fun discoverHomeserver(serverName: String): HomeserverDiscovery =
        resolver.resolve(serverName)

    /**
     * Builds a client for the homeserver's base URL, which completeOidcLogin later finds through
     * holder.current(); a second call before completion replaces the pending data, so only the
     * latest state is accepted.
     */
    override suspend fun startOidcLogin(homeserver: HomeserverInfo): Result<OidcLoginRequest> = ffi {
        val sdkClient = holder.clientFor(ClientTarget.Discover(homeserver.baseUrl))
        val authorizationData = sdkClient.urlForOauth(oidcMetadata.toSdk(), null, null, null, null)
        val redirectUrl = authorizationData.loginUrl()
        // Without a state parameter the redirect could not be matched later, so the call fails
        // inside ffi and nothing is stored as pending.
        val state = OidcAuthorizationUrl.stateOf(redirectUrl)
            ?: error("die Autorisierungs-URL enthält keinen state-Parameter")
        // Both values are written in one locked step, so a reader never sees the authorization of
        // one attempt with the state of another.
        pendingLoginMutex.withLock {
            pendingAuthorization = authorizationData
            pendingState = state
        }
        OidcLoginRequest(redirectUrl, state)
    }

    override suspend fun completeOidcLogin(redirectUri: String): LoginResult {
        // A null state means no login was started or it was already cleared.
        val state = pendingLoginMutex.withLock { pendingState }
            ?: return LoginResult.Cancelled
        // Uses whatever client the holder has now, normally the one startOidcLogin built; with
        // none, the attempt fails and the pending data stays.
        val sdkClient = holder.current() ?: return LoginResult.Failed("keine laufende Anmeldung")
        // The parser compares the redirect's state with the pending one. A mismatch returns
        // StateMismatch and keeps the pending login, so the matching redirect can still complete
        // it; a provider error or cancellation clears it.
        return when (val outcome = OidcRedirectParser.parse(redirectUri, expectedState = state)) {
            is OidcRedirectOutcome.AuthorizationCode -> ffi {
                // The full redirect URI goes to OidcLoginCompletion; any exception becomes Failed
                // with its message or a default text.
                OidcLoginCompletion(sdkClient, redirectUri, this)()
            }.getOrElse { LoginResult.Failed(it.message ?: "Anmeldung fehlgeschlagen") }
            is OidcRedirectOutcome.ProviderError -> {
                clearPendingLogin()
                LoginResult.ProviderError(outcome.code, outcome.description)
            }
            OidcRedirectOutcome.StateMismatch -> LoginResult.StateMismatch
            OidcRedirectOutcome.Cancelled -> { clearPendingLogin(); LoginResult.Cancelled }
        }
    }

    /**
     * Order matters: the session is written to the store before restoredUserId is set, the
     * delegates are attached, the state turns SignedIn, and only then is sync started, since the
     * sync session factory goes through restoredClient, which reads the store.
     */
    override suspend fun passwordLogin(
        homeserver: HomeserverInfo,
        username: String,
        password: Password
    ): LoginResult = offMainThread {
        try {
            val client = holder.clientFor(ClientTarget.Discover(homeserver.baseUrl))
            client.login(
                username = username,
                password = password.value,
                initialDeviceName = PIKO_POP_DEVICE_NAME,
                deviceId = null
            )
            // The SDK session after login is converted to the app model; this is what the store
            // and the SignedIn state carry.
            val session = client.session().toDomain()
            sessionStore.write(session)
            // Marks the client as restored for this user, so restoredClient will not call
            // restoreSession on a client that is already logged in.
            restoreMutex.withLock { restoredUserId = session.userId }
            // Clears any leftover OIDC attempt, so a later OIDC redirect finds no pending state.
            clearPendingLogin()
            attachDelegate(client)
            attachNotificationHandler(client)
            sessions.value = SessionState.SignedIn(session.userId, session.deviceId, session.homeserverUrl)
            syncManager.onSessionAvailable()
            LoginResult.Success(session)
        } catch (failure: Throwable) {
            // Every exception, including one from writing the session, is turned into a
            // LoginResult by PasswordLoginFailure, which also receives the password.
            PasswordLoginFailure.of(failure, password)
        }
    }

    /**
     * The SDK abort runs only when an authorization is pending and the holder has a client; its
     * failure is absorbed by ffi, so the pending data is always cleared afterwards.
     */
    override suspend fun cancelOidcLogin() {
        val authorization = pendingLoginMutex.withLock { pendingAuthorization }
        authorization?.let { ffi { holder.current()?.abortOauthAuth(it) } }
        clearPendingLogin()
    }

    internal suspend fun clearPendingLogin() {
        pendingLoginMutex.withLock {
            pendingAuthorization = null
            pendingState = null
        }
    }

    /**
     * Returns NoSession and sets SignedOut when nothing is stored. Otherwise a restore failure
     * ends the session only when TerminalErrorClassifier finds its message terminal; any other
     * failure still reports Restored and SignedIn, and restoredUserId stays unset, so a later
     * restoredClient call tries the restore again.
     */
    override suspend fun restoreSession(): RestoreResult {
        val stored = sessionStore.read() ?: run {
            sessions.value = SessionState.SignedOut
            return RestoreResult.NoSession
        }
        return ffi {
            restoredClient()
            announceSignedIn(stored)
            RestoreResult.Restored(stored)
        }.getOrElse { error ->
            val message = error.message ?: "Die Sitzung ist abgelaufen"
            if (TerminalErrorClassifier.isTerminal(message)) {
                // endSession wipes the store and local files before the Rejected result is
                // returned.
                endSession(SessionEndReason.TokenRevoked)
                RestoreResult.Rejected(message)
            } else {
                // Nicht terminale Fehler beenden die Sitzung nicht.
                announceSignedIn(stored)
                RestoreResult.Restored(stored)
            }
        }
    }

    /**
     * Sets SignedIn before onSessionAvailable, so anything reacting to the sync start already sees
     * the signed-in state.
     */
    private fun announceSignedIn(stored: MatrixSession) {
        sessions.value =
            SessionState.SignedIn(
                userId = stored.userId,
                deviceId = stored.deviceId,
                homeserverUrl = stored.homeserverUrl,
            )
        syncManager.onSessionAvailable()
    }

    /**
     * Throws IllegalArgumentException when no session is stored, which callers inside ffi get as a
     * failure. Under restoreMutex concurrent first calls restore only once: the first sets
     * restoredUserId, and the rest find it equal to the stored user id and return the same client.
     */
    internal suspend fun restoredClient(): Client {
        val stored = requireNotNull(sessionStore.read()) { "keine gespeicherte Sitzung" }
        return restoreMutex.withLock {
            val client =
                holder.clientFor(
                    ClientTarget.Stored(stored.homeserverUrl, stored.slidingSyncVersion),
                )
            // Example: after wipeLocalState restoredUserId is null, so the next call restores even
            // for the same user; if another user's session has been stored, the ids differ and
            // that session is restored too.
            if (restoredUserId != stored.userId) {
                client.restoreSession(stored.toSdk())
                restoredUserId = stored.userId
                attachDelegate(client)
                attachNotificationHandler(client)
            }
            client
        }
    }

    /**
     * Needs a client in the holder, a stored session and its refresh token; without any of them,
     * and after a non-terminal failure, it reports NoRefreshToken and leaves the session as it is.
     */
    override suspend fun refreshSession(): RefreshResult {
        val client = holder.current() ?: return RefreshResult.NoRefreshToken
        val stored = sessionStore.read() ?: return RefreshResult.NoRefreshToken
        if (stored.refreshToken == null) return RefreshResult.NoRefreshToken
        return ffi {
            // With two arguments this resolves to a refreshSession taking the client and the
            // stored session, not to this parameterless override.
            refreshSession(client, stored)
        }.getOrElse { error ->
            if (TerminalErrorClassifier.isTerminal(error.message.orEmpty())) {
                // A terminal failure ends the session with RefreshRejected and clears local state.
                endSession(SessionEndReason.RefreshRejected)
                RefreshResult.Rejected
            } else {
                RefreshResult.NoRefreshToken
            }
        }
    }

    internal fun attachDelegate(client: Client) {
        // Cancels the previous registration before registering on the new client; if setDelegate
        // throws, the handle stays null and nothing propagates.
        clientDelegateHandle?.cancel()
        clientDelegateHandle = runCatching { client.setDelegate(clientDelegate) }.getOrNull()
    }

    internal suspend fun attachNotificationHandler(client: Client) {
        // Runs the registration once per flag reset; a failed registration leaves the flag false
        // so the next restore or login tries again.
        if (notificationHandlerAttached) return
        notificationHandlerAttached =
            runCatching {
                client.registerNotificationHandler(
                    ForegroundNotificationListener(scope, notificationRouter),
                )
            }.isSuccess
    }

    /** Beendet die Sitzung lokal und meldet den Grund. */
    internal suspend fun endSession(reason: SessionEndReason) {
        // Unlike logout, no request reaches the server, and the state becomes Ended with the
        // reason rather than SignedOut.
        wipeLocalState()
        sessions.value = SessionState.Ended(reason)
    }

    /**
     * Meldet das Gerät am Homeserver ab. Ein Fehlschlag beim Server hält das lokale Aufräumen
     * nicht auf.
     */
    override suspend fun logout() {
        // The client may be null here; it goes to ClientLogout as it is, and any failure is
        // absorbed by ffi.
        val client = holder.current()
        ffi {
            ClientLogout(client)()
        }
        // Runs even after a failed server logout.
        wipeLocalState()
        sessions.value = SessionState.SignedOut
    }

    /** Räumt alles weg, was die Sitzung ausmacht, eines nach dem anderen. */
    private suspend fun wipeLocalState() {
        // The delegate registration is cancelled and the notification flag reset before anything
        // else is torn down.
        clientDelegateHandle?.cancel()
        clientDelegateHandle = null
        notificationHandlerAttached = false
        restoreMutex.withLock {
            // A null user id makes the next restoredClient call restore from the store again.
            restoredUserId = null
        }
        // Sync is told the session is gone before the store is cleared and the client released,
        // and the store directories are wiped last, after the holder has dropped the client.
        syncManager.onSessionGone()
        sessionStore.clear()
        holder.release()
        storePaths.wipe()
    }

    override fun observeSyncState(): Flow<SyncState> = syncManager.state

    override fun observeRooms(): Flow<RoomListSnapshot> = roomSnapshots

    override fun observeInvitations(): Flow<List<Invitation>> = invitationSnapshots

    /** Die Gruppen der jeweils laufenden Synchronisation. */
    override fun observeSpaces(): Flow<List<SpaceSummary>> =
        ObserveSpacesMapFlow(syncManager.currentSession, this)

    /** Nimmt eine Einladung an. */
    override suspend fun acceptInvitation(roomId: String): Result<Unit> = ffi {
        // Uses holder.current() rather than restoredClient, so it never restores a session and
        // fails with "keine Sitzung" when no client has been built yet.
        val client = holder.current() ?: throw IllegalArgumentException("keine Sitzung")
        client.joinRoomById(roomId)
    }

    /** Lehnt eine Einladung ab, indem der eingeladene Raum verlassen wird. */
    override suspend fun declineInvitation(roomId: String): Result<Unit> = ffi {
        val client = holder.current() ?: throw IllegalArgumentException("keine Sitzung")
        val room = client.getRoom(roomId) ?: throw IllegalArgumentException("Raum $roomId ist unbekannt")
        try {
            // The membership check keeps this from leaving a room the user has already joined; the
            // finally releases the room handle also when the check fails.
            check(room.membership() == Membership.INVITED) { "Raum $roomId ist keine Einladung" }
            room.leave()
        } finally {
            room.destroy()
        }
    }

    override suspend fun openTimeline(roomId: String): Result<RoomTimeline> = ffi {
        val client = restoredClient()
        val room = client.getRoom(roomId) ?: throw IllegalArgumentException("Raum $roomId ist unbekannt")
        // If opening the timeline fails, the room handle is destroyed and the first error
        // rethrown; runCatching keeps a failing destroy from hiding it.
        val timeline = try {
            room.timeline()
        } catch (e: Throwable) {
            runCatching { room.destroy() }
            throw e
        }
        // On success the room handle belongs to RustRoomTimeline, so it is not destroyed here.
        RustRoomTimeline(roomId, client, room, timeline, sendQueue, ownUserId = client.userId(), scope = scope)
    }

    override suspend fun openMediaTimeline(roomId: String): Result<RoomMediaTimeline> = ffi {
        val client = restoredClient()
        val room = client.getRoom(roomId) ?: throw IllegalArgumentException("Raum $roomId ist unbekannt")
        // The room handle is released only if the timeline could not be opened.
        val timeline = try {
            room.timelineWithConfiguration(MediaGalleryTimeline.configuration())
        } catch (e: Throwable) {
            runCatching { room.destroy() }
            throw e
        }
        // On success RustRoomMediaTimeline takes over both the room handle and the timeline.
        RustRoomMediaTimeline(roomId, room, timeline, ownUserId = client.userId())
    }

    override suspend fun loadMedia(media: MediaRef, thumbnail: MediaThumbnail?): Result<ByteArray> = ffi {
        val client = restoredClient()
        // The SDK parses media.sourceJson into a MediaSource; a parse failure becomes a failed
        // Result.
        val source = MediaSource.fromJson(media.sourceJson)
        // A null thumbnail fetches the full content; otherwise a thumbnail of the given size is
        // requested, for example width 320 and height 240 are sent as 320uL and 240uL.
        if (thumbnail == null) {
            client.getMediaContent(source)
        } else {
            client.getMediaThumbnail(source, thumbnail.width.toULong(), thumbnail.height.toULong())
        }
    }

    override suspend fun openMediaFile(media: MediaRef, fileName: String, mimeType: String?): Result<MediaFile> = ffi {
        val client = restoredClient()
        val source = MediaSource.fromJson(media.sourceJson)
        // useCache lets the SDK reuse cached media, and the temporary file goes into the app's
        // cache directory.
        val handle = client.getMediaFile(
            mediaSource = source,
            filename = fileName,
            mimeType = mimeType ?: OCTET_STREAM,
            useCache = true,
            tempDir = storePaths.cacheDirectory.absolutePath,
        )
        // RustMediaFile.of destroys the handle if its path cannot be read, so a failed open leaves
        // no handle behind.
        RustMediaFile.of(handle)
    }

    /**
     * Each new sessions value cancels the running security-state collection and starts a fresh
     * one; a state other than SignedIn gets one default SecurityState.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeSecurityState(): Flow<SecurityState> =
        sessions.transformLatest { state -> emitSecurityStates(state, this@RustMatrixRepository) }

    /** Sicherheitszustände des wiederhergestellten Clients, auf dem IO-Dispatcher gesammelt. */
    internal fun securityStates(): Flow<SecurityState> = flow {
        // The client is restored when the flow is collected, not when securityStates is called;
        // flowOn moves that restore and the upstream work to the IO dispatcher.
        emitAll(RustSecuritySource(restoredClient()).states())
    }.flowOn(Dispatchers.IO)

    override suspend fun openSessionVerification(): Result<SessionVerification> = ffi {
        val client = restoredClient()
        // Wraps the session verification controller of the restored client.
        RustSessionVerification(client.getSessionVerificationController())
    }

    override suspend fun loadOwnDevices(): Result<List<OwnDevice>> = ffi {
        // Reads the devices over HTTP with the stored session's access token rather than through
        // the SDK, passing this device's id along.
        val session = sessionStore.read()
            ?: throw IllegalArgumentException("keine gespeicherte Sitzung")
        MatrixDeviceApi(clientApi).load(
            homeserverUrl = session.homeserverUrl,
            accessToken = session.accessToken,
            userId = session.userId,
            thisDeviceId = session.deviceId,
        )
    }

    override suspend fun accountManagementUrl(action: AccountAction): Result<String> = ffi {
        val client = restoredClient()
        // A null from accountUrl means the server offers no account management; it becomes a
        // failure carrying ACCOUNT_URL_MISSING.
        client.accountUrl(action.toSdk())
            ?: throw IllegalArgumentException(ACCOUNT_URL_MISSING)
    }

    /**
     * Any failure, including a missing session, is reported as Unreachable with
     * RECOVERY_UNREACHABLE; onProgress is handed through to the security source.
     */
    override suspend fun enableRecovery(onProgress: (BackupUploadProgress) -> Unit): RecoveryOutcome =
        ffi { RustSecuritySource(restoredClient()).enableRecovery(onProgress) }
            .getOrElse {
                RecoveryOutcome.Failed(
                    RecoveryFailure.Unreachable,
                    RECOVERY_UNREACHABLE,
                )
            }

    override suspend fun recoverWithKey(key: RecoveryKey): RecoveryOutcome {
        // The format check runs before any client is restored, so a malformed key fails even
        // without a session.
        if (!key.isWellFormed()) {
            return RecoveryOutcome.Failed(
                RecoveryFailure.MalformedKey,
                RECOVERY_KEY_MALFORMED,
            )
        }
        // Every exception during recovery maps to Unreachable; whatever the source returns
        // otherwise passes through unchanged.
        return ffi { RustSecuritySource(restoredClient()).recover(key) }.getOrElse {
            RecoveryOutcome.Failed(RecoveryFailure.Unreachable, RECOVERY_UNREACHABLE)
        }
    }

    override suspend fun resetRecoveryKey(): RecoveryOutcome =
        ffi { RustSecuritySource(restoredClient()).resetRecoveryKey() }.getOrElse {
            RecoveryOutcome.Failed(RecoveryFailure.Unreachable, RECOVERY_UNREACHABLE)
        }

    /**
     * map discards whatever disableRecovery returns, leaving a Result<Unit>.
     */
    override suspend fun disableRecovery(): Result<Unit> = ffi { RustSecuritySource(restoredClient()).disableRecovery() }.map { }

    /**
     * Both pack reads build a fresh pack source, which restores the client and reads the stored
     * session; they run without packMutex.
     */
    override suspend fun imagePacks(): Result<ImagePackRead> = ffi { packSource().installed() }

    override suspend fun roomImagePacks(): Result<RoomPackRead> = ffi { packSource().offers() }

    override suspend fun createRoom(request: NewRoom): Result<String> = ffi {
        RustRoomFactory(restoredClient()).create(request)
    }

    override suspend fun searchUsers(term: String): Result<List<UserMatch>> = ffi {
        RustDirectChats(restoredClient()).search(term)
    }

    override suspend fun existingDirectChat(userId: String): Result<String?> = ffi {
        RustDirectChats(restoredClient()).existing(userId)
    }

    override suspend fun createDirectChat(userId: String): Result<String> = ffi {
        RustDirectChats(restoredClient()).create(userId)
    }.asDirectChatResult()

    /**
     * Runs under packMutex like the other pack writes. packMutex is taken before restoreMutex
     * (inside packSource), and nothing here takes packMutex while holding restoreMutex.
     */
    override suspend fun stickerDepot(): Result<String> = ffi {
        packMutex.withLock {
            packSource().depot()
        }
    }

    override suspend fun packPlacementAllowed(roomId: String): Boolean =
        ffi {
            // Any failure, including a missing session, counts as not allowed.
            packSource().placementAllowed(roomId)
        }.getOrDefault(false)

    override suspend fun createPack(
        name: String,
        images: List<PackImageDraft>,
    ): Result<PackPlacement> =
        ffi {
            packMutex.withLock {
                packSource().createPack(name, images)
            }
        }

    override suspend fun editPack(
        packId: String,
        edit: PackEdit,
    ): Result<PackWrite> =
        ffi {
            packMutex.withLock {
                packSource().edit(packId, edit)
            }
        }

    override suspend fun movePack(packId: String, toRoomId: String): Result<PackMove> = ffi {
        packMutex.withLock { packSource().move(packId, toRoomId) }
    }

    override suspend fun retirePack(packId: String): Result<Unit> = ffi {
        packMutex.withLock { packSource().retire(packId) }
    }

    // writeRoomPackEnabled takes packMutex itself.
    override suspend fun setRoomPackEnabled(packId: String, enabled: Boolean): Result<Unit> = ffi {
        // kotlinx Mutex is not reentrant, so locking packMutex here as well would suspend forever
        // once writeRoomPackEnabled tried to take it.
        writeRoomPackEnabled(packId, enabled)
    }

    override suspend fun uploadStickerImage(bytes: ByteArray, mimeType: String): Result<String> = ffi {
        // Uploads run without packMutex, so they can overlap with pack edits.
        packSource().upload(bytes, mimeType)
    }

    /**
     * Any failure yields null.
     */
    override suspend fun maxUploadSize(): Long? = ffi { packSource().maxUploadSize() }.getOrNull()

    // Builds the pack source from the restored client and the stored session.
    internal suspend fun packSource(): RustImagePackSource {
        // Restores the client before reading the session, so a missing session already fails in
        // restoredClient with the same message.
        val packClient = restoredClient()
        val packSession = requireNotNull(sessionStore.read()) { "keine gespeicherte Sitzung" }
        return RustImagePackSource(
            client = packClient,
            session = packSession,
            roomStateApi = MatrixRoomStateApi(clientApi),
            roomFactory = RustRoomFactory(packClient),
            preferences = packPreferences,
        )
    }

    override fun observeNotifications(): Flow<PushOutcome> = notificationRouter.outcomes()

    override suspend fun ensureSession(): Boolean {
        if (sessions.value is SessionState.SignedIn) return true
        // Fast path: an already SignedIn state returns true without touching the store. Otherwise
        // restoreSession decides, and since non-terminal restore errors still yield Restored, this
        // returns true in that case too.
        return ffi { restoreSession() }.fold(
            onSuccess = { result -> result is RestoreResult.Restored },
            onFailure = { false },
        )
    }

    override suspend fun resolvePushedEvent(event: PushedEvent): PushOutcome {
        return offMainThread {
            // Without a session the event is ignored with NoSession instead of being routed.
            if (!ensureSession()) {
                PushOutcome.Ignored(IgnoreReason.NoSession)
            } else {
                notificationRouter.route(event)
            }
        }
    }

    override suspend fun registerPusher(registration: PusherRegistration): Result<Unit> {
        return ffi {
            val pusherClient = restoredClient()
            // With append set to false, the Matrix push API has the homeserver remove pushers with
            // the same app id and pushkey that belong to other users; no profile tag and no
            // default payload are set.
            pusherClient.setPusher(
                identifiers = PusherIdentifiers(registration.pushkey, registration.appId),
                kind = PusherKind.Http(
                    data = HttpPusherData(
                        url = registration.gatewayUrl,
                        format = registration.format.toSdk(),
                        defaultPayload = null,
                    ),
                ),
                appDisplayName = registration.appDisplayName,
                deviceDisplayName = registration.deviceDisplayName,
                profileTag = null,
                lang = registration.lang,
                append = false,
            )
        }
    }

    override suspend fun removePusher(pushkey: String): Result<Unit> {
        return ffi {
            val pusherClient = restoredClient()
            // The pusher is identified by the pushkey together with the fixed app id
            // de.quavilin.pikopop.
            pusherClient.deletePusher(PusherIdentifiers(pushkey, "de.quavilin.pikopop"))
        }
    }

    override suspend fun pushers(): Result<List<RegisteredPusher>> {
        return ffi {
            val stored = requireNotNull(sessionStore.read()) { "keine gespeicherte Sitzung" }
            // Lists pushers over HTTP with the stored access token, not through the SDK client.
            MatrixPusherApi(clientApi).list(
                homeserverUrl = stored.homeserverUrl,
                accessToken = stored.accessToken,
            )
        }
    }

    // Falls back to Unknown when the trust lookup fails.
    override suspend fun memberTrust(userId: String): MemberTrust =
        ffi { RustSecuritySource(restoredClient()).memberTrust(userId) }.getOrDefault(MemberTrust.Unknown)

    override suspend fun ownProfile(): Result<OwnProfile> =
        ffi { OwnProfileSource(restoredClient()).read() }

    /**
     * Each session change cancels the previous profile stream. Without a signed-in session,
     * nothing is emitted and the client is never touched.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeOwnProfile(): Flow<OwnProfile> =
        sessions.transformLatest { session -> emitOwnProfile(session, this@RustMatrixRepository) }

    internal fun ownProfileUpdates(): Flow<OwnProfile> = flow {
        // Like securityStates, the client is restored at collection time on the IO dispatcher.
        emitAll(OwnProfileSource(restoredClient()).updates())
    }.flowOn(Dispatchers.IO)

    override suspend fun setOwnAvatar(bytes: ByteArray, mimeType: String): Result<Unit> =
        ffi { restoredClient().uploadAvatar(mimeType, bytes) }.withAvatarReason()

    override suspend fun removeOwnAvatar(): Result<Unit> =
        ffi { restoredClient().removeAvatar() }.withAvatarReason()

	override suspend fun roomDetails(roomId: String): Result<RoomDetails> = ffi {
		// room() throws with ROOM_UNKNOWN for an unknown room; the handle goes to
		// RoomDetailsSource and is not destroyed here.
		RoomDetailsSource(room(roomId)).read(roomId)
	}

	override suspend fun setRoomName(roomId: String, name: String): Result<Unit> =
		ffi {
			val room = room(roomId)
			// The handle is destroyed also when setName throws, and the failure message is then
			// replaced by RoomEditFailure's reason.
			try {
				room.setName(name)
			} finally {
				room.destroy()
			}
		}.withEditReason()

	override suspend fun setRoomTopic(roomId: String, topic: String): Result<Unit> =
		ffi {
			val room = room(roomId)
			// Same handle release and message replacement as setRoomName.
			try {
				room.setTopic(topic)
			} finally {
				room.destroy()
			}
		}.withEditReason()

	override suspend fun setRoomFavourite(roomId: String, favourite: Boolean): Result<Unit> =
		ffi {
			val room = room(roomId)
			// Unlike the name and topic setters, a failure here passes through with its SDK
			// exception unchanged.
			try {
				room.setIsFavourite(favourite, null)
			} finally {
				room.destroy()
			}
		}

	override suspend fun liveLocationAllowed(roomId: String): Result<Boolean> = ffi {
		// The answer comes from the room's power levels for beacon state events.
		liveLocationIn(roomId) { source -> LiveLocationAllowedCheck()(source) }
	}.asLiveLocationResult()

    override suspend fun startLiveLocation(
        roomId: String,
        durationMillis: Long,
    ): Result<String> =
        ffi {
            // Inside the lambda the two-argument call resolves to the top-level startLiveLocation
            // taking a LiveLocationSource, not to this member.
            liveLocationIn(roomId) { source ->
                startLiveLocation(source, durationMillis)
            }
        }.asLiveLocationResult()

    override suspend fun sendLiveLocation(
        roomId: String,
        point: GeoPoint,
    ): Result<Unit> =
        ffi {
            // SendLiveLocation(point) is itself the block that liveLocationIn runs with the
            // source.
            liveLocationIn(roomId, SendLiveLocation(point))
        }.asLiveLocationResult()

    override suspend fun stopLiveLocation(roomId: String): Result<Unit> =
        ffi {
            // As with start, this resolves to the top-level stopLiveLocation taking the source.
            liveLocationIn(roomId) { source ->
                stopLiveLocation(source)
            }
        }.asLiveLocationResult()

    /** Restarts the room's live location updates whenever the session state changes; only SignedIn subscribes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeLiveLocations(roomId: String): Flow<List<LiveLocationShare>> =
        sessions.transformLatest { state -> emitLiveLocations(state, this@RustMatrixRepository, roomId) }

    private suspend fun <T> liveLocationIn(
        roomId: String,
        block: suspend (LiveLocationSource) -> T,
    ): T {
        // The store is checked first so a missing session surfaces as NoSession rather than as
        // restoredClient's failure.
        if (sessionStore.read() == null) {
            throw LiveLocationFailure(LiveLocationFailureKind.NoSession)
        }
        val client = restoredClient()
        val room = client.getRoom(roomId)
            ?: throw LiveLocationFailure(LiveLocationFailureKind.UnknownRoom)
        try {
            // The room is destroyed as soon as the block returns, so the block must not keep the
            // source or room for later use.
            return block(LiveLocationSource(room))
        } finally {
            room.destroy()
        }
    }

    internal fun liveLocationUpdates(roomId: String): Flow<List<LiveLocationShare>> =
        flow {
            // Without a restorable client or a known room the flow completes empty.
            val room =
                runCatching { restoredClient().getRoom(roomId) }.getOrNull()
                    ?: return@flow
            // The room handle stays open while collection runs and is destroyed in finally when
            // the stream completes, fails or is cancelled.
            try {
                emitAll(LiveLocationSource(room).updates())
            } finally {
                room.destroy()
            }
        }.flowOn(Dispatchers.IO)

    override suspend fun publishPresence(userPresence: UserPresence): Result<Unit> =
        ffi {
            val client = restoredClient()
            // Presence is set through the SDK client, while reads go through readPresence over
            // HTTP.
            client.setPresence(userPresence.toSdk(), true)
        }

    override fun observePresence(): Flow<Map<String, UserPresence>> = presence.presences

    override suspend fun watchPresenceOf(owner: PresenceWatcher, userIds: Collection<String>) {
        // Runs the coordinator's watch off the main thread, keyed by the watcher's key.
        offMainThread { presence.watch(owner.key, userIds) }
    }

    /**
     * One read of the presence of [userId], authenticated with the stored session's access token.
     * Returns [PresenceReading.Unknown] when no session is stored.
     */
    private suspend fun readPresence(userId: String): PresenceReading {
        val session = sessionStore.read() ?: return PresenceReading.Unknown
        return MatrixPresenceApi(clientApi).status(
            homeserverUrl = session.homeserverUrl,
            accessToken = session.accessToken,
            userId = userId,
        )
    }

    /**
     * Callers own the returned handle; the name, topic and favourite setters destroy it in
     * finally.
     */
    private suspend fun room(roomId: String): Room {
        val client = restoredClient()
        return client.getRoom(roomId)
            ?: throw IllegalArgumentException(ROOM_UNKNOWN)
    }

    // Any failure while listing the spaces yields an empty list.
    internal suspend fun currentSpaces(): List<SpaceSummary> {
        // Uses holder.current(), so listing spaces never triggers a restore; each space filter
        // becomes one SpaceSummary with its descendants as child room ids and an empty last list.
        val client = holder.current() ?: return emptyList()
        return runCatching {
            client.spaceService().spaceFilters().map { filter ->
                SpaceSummary(
                    roomId = filter.spaceRoom.roomId,
                    name = filter.spaceRoom.displayName,
                    icon = filter.spaceRoom.avatarUrl,
                    childRoomIds = filter.descendants,
                    emptyList(),
                )
            }
        }.getOrElse { emptyList() }
    }

}
