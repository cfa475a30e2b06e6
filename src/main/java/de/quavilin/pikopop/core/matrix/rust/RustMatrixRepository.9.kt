package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.SessionVerification
import de.quavilin.pikopop.core.matrix.model.AccountAction
import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import de.quavilin.pikopop.core.matrix.model.RecoveryFailure
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class RustMatrixRepository(
    private val sessionStore: SessionStore,
    private val clientApi: ClientApi,
    private val sessions: MutableStateFlow<SessionState>,
) : MatrixRepository, SyncManagerOwner, PresenceOwner {

    /**
     * Each new sessions value cancels the running security-state collection and starts a fresh
     * one. The emitted SessionState itself is ignored; only the change matters.
     */
    override fun observeSecurityState(): Flow<SecurityState> =
        sessions.flatMapLatest { securityStates() }

    /** Sicherheitszustände des wiederhergestellten Clients, auf dem IO-Dispatcher gesammelt. */
    private fun securityStates(): Flow<SecurityState> = flow {
        // restoredClient() is called inside the builder so that flowOn moves it onto the IO
        // dispatcher too.
        emitAll(RustSecuritySource(restoredClient()).states())
    }.flowOn(Dispatchers.IO)

    override suspend fun openSessionVerification(): Result<SessionVerification> = ffi {
        val client = restoredClient()
        RustSessionVerification(client.getSessionVerificationController())
    }

    override suspend fun loadOwnDevices(): Result<List<OwnDevice>> = ffi {
        // Without a stored session this throws before MatrixDeviceApi is created.
        val session = sessionStore.read()
            ?: throw IllegalArgumentException("keine gespeicherte Sitzung")
        MatrixDeviceApi(clientApi).load(
            homeserverUrl = session.homeserverUrl,
            accessToken = session.accessToken,
            userId = session.userId,
            deviceId = session.deviceId,
        )
    }

    /**
     * A null URL from the client means the server has no account management for this action, and
     * this throws.
     */
    override suspend fun accountManagementUrl(action: AccountAction): Result<String> = ffi {
        val client = restoredClient()
        client.accountUrl(action.toSdk())
            ?: throw IllegalArgumentException("Dieser Server bietet keine Kontoverwaltung an")
    }

    override suspend fun enableRecovery(onProgress: (BackupUploadProgress) -> Unit): RecoveryOutcome =
        ffi { RustSecuritySource(restoredClient()).enableRecovery(onProgress) }
            .getOrElse {
                RecoveryOutcome.Failed(
                    RecoveryFailure.Unreachable,
                    "Der Server ist nicht erreichbar",
                )
            }

}
