package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.model.IgnoreReason
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.model.RegisteredPusher
import de.quavilin.pikopop.core.matrix.model.RestoreResult
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.push.NotificationRouter
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.core.matrix.push.PusherRegistration
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.gallarel.rustcomponents.sdk.HttpPusherData
import org.gallarel.rustcomponents.sdk.PusherIdentifiers
import org.gallarel.rustcomponents.sdk.PusherKind

@Suppress("TooManyFunctions")
class RustMatrixRepository(
    internal val sessionStore: SessionStore,
    private val packPreferences: PackPreferences,
    private val clientApi: ClientApi,
    private val notificationRouter: NotificationRouter,
    private val notificationRules: NotificationRuleBook,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    internal val sessions = MutableStateFlow<SessionState>(SessionState.SignedOut)

    // Builds the pack source from the restored client and the stored session.
    internal suspend fun packSource(): RustImagePackSource {
        val packClient = restoredClient()
        // With no stored session this throws, and packSource has no Result wrapper to hold it.
        val packSession = requireNotNull(sessionStore.read()) { "keine gespeicherte Sitzung" }
        return RustImagePackSource(
            client = packClient,
            session = packSession,
            roomState = MatrixRoomStateApi(clientApi),
            rooms = RustRoomFactory(packClient),
            pins = packPreferences,
        )
    }

    override fun getNotificationRules(): NotificationRuleBook = notificationRules

    override fun observeNotifications(): Flow<PushOutcome> = notificationRouter.outcomes()

    override suspend fun ensureSession(): Boolean {
        // Only SignedIn skips the restore; SignedOut and every other state try restoreSession
        // again.
        if (sessions.value is SessionState.SignedIn) return true
        // Any failure while restoring counts as no session, the same as a result other than
        // Restored.
        return ffi { restoreSession() }.fold(
            onSuccess = { result -> result is RestoreResult.Restored },
            onFailure = { false },
        )
    }

    override suspend fun resolvePushedEvent(event: PushedEvent): PushOutcome {
        return offMainThread {
            // A push that arrives without a usable session is reported as Ignored with NoSession
            // and never reaches the router.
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
            // The app id here is fixed, so only a pusher registered under that same app id and
            // pushkey matches.
            pusherClient.deletePusher(PusherIdentifiers(pushkey, "de.quavilin.pikopop"))
        }
    }

    override suspend fun pushers(): Result<List<RegisteredPusher>> {
        return ffi {
            // A missing stored session fails here, inside ffi, so it comes back as a failed
            // Result.
            val stored = requireNotNull(sessionStore.read()) { "keine gespeicherte Sitzung" }
            MatrixPusherApi(clientApi).list(
                homeserverUrl = stored.homeserverUrl,
                accessToken = stored.accessToken,
            )
        }
    }

}
