package de.quavilin.pikopop.core.matrix.rust

import android.content.Context
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.OidcClientMetadata
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver
import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.PresenceReading
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceCoordinator
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.presence.PresenceSource
import de.quavilin.pikopop.core.matrix.push.NotificationResolver
import de.quavilin.pikopop.core.matrix.push.NotificationRouter
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueueRevival
import de.quavilin.pikopop.core.matrix.sync.SyncManager
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import de.quavilin.pikopop.core.matrix.sync.SyncSession
import de.quavilin.pikopop.core.matrix.sync.SyncSessionFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import okhttp3.OkHttpClient
import org.gallarel.rustcomponents.sdk.ClientDelegate
import org.gallarel.rustcomponents.sdk.ClientSessionDelegate
import org.gallarel.rustcomponents.sdk.Session
import uniffi.matrix_sdk_common.BackgroundTaskFailureReason

class RustMatrixRepository(
    androidContext: Context,
    private val paths: MatrixStorePaths,
    private val sessionStore: SessionStore,
    private val resolver: HomeserverResolver,
    private val packPreferences: PackPreferences,
    private val oidcMetadata: OidcClientMetadata,
    private val scope: CoroutineScope,
    private val httpClient: OkHttpClient,
    userAgent: String,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    private val packMutex = Mutex()

    private val sessionDelegate =
    object : ClientSessionDelegate {
        // Blocks the SDK's calling thread until the store is read; with no stored session the SDK
        // gets an IllegalStateException instead of a session.
        override fun retrieveSessionFromKeychain(userId: String): Session =
            runBlocking { sessionStore.read() }?.toSdkSession() ?: throw IllegalStateException("no stored session for $userId")

        override fun saveSessionInKeychain(session: Session) {
            // Store write failures are swallowed so no exception reaches the SDK callback; the
            // stored session can then lag behind the SDK's.
            runCatching {
                runBlocking {
                    sessionStore.write(session.toStoredSession())
                }
            }
        }
    }

    private val clientDelegate =
    object : ClientDelegate {
        override fun didReceiveAuthError(isSoftLogout: Boolean) {
            // Every auth error, soft logout or not, ends in a full logout, launched on the scope
            // rather than inside the callback.
            scope.launch { logout() }
        }

        // Background task failures are not acted upon.
        override fun onBackgroundTaskErrorReport(taskName: String, error: BackgroundTaskFailureReason) {
        }
    }

    internal val holder: MatrixClientHolder =
        MatrixClientHolder(
            paths,
            userAgent,
            sessionDelegate,
            androidContext,
        )

    /**
     * Both actions go through restoredClient(); the second calls ignoredUsers() only for its side
     * effect and drops the result.
     */
    private val accessTokenRefresher: SdkAccessTokenRefresher =
        SdkAccessTokenRefresher(
            { restoredClient().session().accessToken },
            { restoredClient().ignoredUsers(); Unit },
        )
    private val clientApi: ClientApi = ClientApi(httpClient, accessTokenRefresher)

    /**
     * Unknown until a restore or login sets a real state.
     */
    private val sessions: MutableStateFlow<SessionState> = MutableStateFlow(SessionState.Unknown)
    private val pendingLoginMutex = Mutex()
    private val restoreMutex = Mutex()
    private val syncManager: SyncManager =
        SyncManager(
            object: SyncSessionFactory {
                // Sync session creation is moved off the main thread.
                override suspend fun create(): SyncSession = offMainThread {createSyncSession(this@RustMatrixRepository)}
            },
            scope,
        )
    override val sessionState: StateFlow<SessionState> = sessions.asStateFlow()

    /**
     * Properties initialize in declaration order, so syncManager must stay declared above
     * everything that calls getSyncManager().
     */
    private val clients = getSyncManager().currentSession.clientsFrom(this)
    private val sendQueue: SendQueue =  RustSendQueue(clients)

    // Revive already-paused per-room send queues, driven by the sync engine's state; failures are swallowed.
    init {
        scope.launch {
            runCatching {
                SendQueueRevival(getSendQueue(), getSyncManager().state.stateToRevivalFlag()).run()
            }
        }
    }
    /**
     * Emits whenever the room list or the depot room id changes. The upstream stays alive 5000 ms
     * after the last subscriber leaves, and replay = 1 hands late subscribers the latest snapshot.
     */
    val roomSnapshots: Flow<RoomListSnapshot> =
            combine(
                    getSyncManager().currentSession.flatMapLatest {it.roomSnapshotsFor(this@RustMatrixRepository)},
                    packPreferences.depotRoomId()
            ) { roomListSnapshot, gptRoomId -> roomListSnapshot.combineRoomSnapshots(gptRoomId) }.shareIn(scope, SharingStarted.WhileSubscribed(5000), replay = 1)

    override val invitationSnapshots: Flow<List<Invitation>> =
        getSyncManager().currentSession.flatMapLatest {
            it.invitationsFor(this)
        }.shareIn(scope, SharingStarted.WhileSubscribed(5000), replay = 1)

    // Routing decisions for the push receiver; without a stored session there is no notification source.
    private val notificationResolver: NotificationResolver =
        NotificationResolver(
            {
                // The stored session is checked on every resolve, so a logout since startup yields
                // no notification source.
                if (sessionStore.read() == null) null
                else RustNotificationSource(getSyncManager()) { restoredClient() }
            },
        )
    val notificationRouter: NotificationRouter = NotificationRouter(notificationResolver)

    // Push rules, read through the restored client (null if it can't be restored) and the stored session.
    private val notificationRules: NotificationRuleBook =
        RustNotificationRuleBook(
            { runCatching { restoredClient() }.getOrNull() },
            { sessionStore.read() },
            MatrixPushRuleApi(clientApi),
        )
    
    private val presence = PresenceCoordinator(object: PresenceSource {
        override suspend fun read(userId: String): PresenceReading = readPresence(userId)
    }, presenceSinkFor(this), sessionFlagFlow(sessions), scope)

}
