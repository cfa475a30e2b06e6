package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.RefreshResult
import de.quavilin.pikopop.core.matrix.model.RestoreResult
import de.quavilin.pikopop.core.matrix.model.SessionEndReason
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.push.NotificationRouter
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import de.quavilin.pikopop.core.matrix.sync.TerminalErrorClassifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.gallarel.rustcomponents.sdk.Client
import org.gallarel.rustcomponents.sdk.ClientDelegate
import org.gallarel.rustcomponents.sdk.TaskHandle

class RustMatrixRepository(
    private val sessionStore: SessionStore,
    private val scope: CoroutineScope,
    private val clientDelegate: ClientDelegate,
    private val holder: MatrixClientHolder = MatrixClientHolder(
        baseDir = sessionStore.baseDir,
        platformConfig = sessionStore.platformConfig,
    ),
    private val sessions: MutableStateFlow<SessionState> = MutableStateFlow<SessionState>(SessionState.Restoring),
    private val restoreMutex: Mutex = Mutex(),
    private val notificationRouter: NotificationRouter = NotificationRouter(),
) : MatrixRepository,
    PresenceOwner,
    SyncManagerOwner {
    private var clientDelegateHandle: TaskHandle? = null

    private var notificationHandlerAttached: Boolean = false
    private var restoredUserId: String? = null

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
            // Only terminal errors end the session. The fallback message is used when the error
            // has none.
            if (TerminalErrorClassifier.isTerminal(message)) {
                endSession(SessionEndReason.TokenRevoked)
                RestoreResult.Rejected(message)
            } else {
                // Nicht terminale Fehler beenden die Sitzung nicht.
                announceSignedIn(stored)
                RestoreResult.Restored(stored)
            }
        }
    }

    private fun announceSignedIn(stored: MatrixSession) {
        sessions.value =
            SessionState.SignedIn(
                userId = stored.userId,
                deviceId = stored.deviceId,
                homeserverUrl = stored.homeserverUrl,
            )
        // Runs after the state becomes SignedIn.
        syncManager.onSessionAvailable()
    }

    private suspend fun restoredClient(): Client {
        val stored = requireNotNull(sessionStore.read()) { "keine gespeicherte Sitzung" }
        return restoreMutex.withLock {
            val client =
                holder.clientFor(
                    ClientTarget.Stored(stored.homeserverUrl, stored.slidingSyncVersion),
                )
            // Restores the SDK session only when the stored user differs from the last restored
            // one, so repeated calls reuse the client without restoring again or attaching the
            // delegate and handler twice. This runs under restoreMutex so concurrent callers
            // cannot both pass this check.
            if (restoredUserId != stored.userId) {
                client.restoreSession(stored.toSdk())
                // Set only after restoreSession returns, so a throwing restore leaves the old id
                // and the next call tries again.
                restoredUserId = stored.userId
                attachDelegate(client)
                attachNotificationHandler(client)
            }
            client
        }
    }

    override suspend fun refreshSession(): RefreshResult {
        // Any missing client, stored session or refresh token returns early without calling the
        // SDK.
        val client = holder.current() ?: return RefreshResult.NoRefreshToken
        val stored = sessionStore.read() ?: return RefreshResult.NoRefreshToken
        if (stored.refreshToken == null) return RefreshResult.NoRefreshToken
        return ffi {
            client.refreshAccessToken()
            RefreshResult.Refreshed
        }.getOrElse { error ->
            if (TerminalErrorClassifier.isTerminal(error.message.orEmpty())) {
                endSession(SessionEndReason.RefreshRejected)
                RefreshResult.Rejected
            } else {
                // A non-terminal refresh failure keeps the session and reports NoRefreshToken.
                RefreshResult.NoRefreshToken
            }
        }
    }

    private fun attachDelegate(client: Client) {
        // Cancels the previous delegate task before replacing it, so only one delegate stays
        // attached. If setDelegate fails, the handle is null.
        clientDelegateHandle?.cancel()
        clientDelegateHandle = runCatching { client.setDelegate(clientDelegate) }.getOrNull()
    }

    private suspend fun attachNotificationHandler(client: Client) {
        if (notificationHandlerAttached) return
        // Set to true only on successful registration, so a failed attempt is retried on the next
        // restore for a new user.
        notificationHandlerAttached =
            runCatching {
                client.registerNotificationHandler(
                    ForegroundNotificationListener(scope, notificationRouter),
                )
            }.isSuccess
    }

}
