package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import de.quavilin.pikopop.core.matrix.model.RecoveryKey
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.SecurityState
import kotlinx.coroutines.flow.Flow

interface SecurityRepository {
    fun observeSecurityState(): Flow<SecurityState>

    /**
     * Turn on secure backup.
     *
     * [onProgress] reports the backup upload.
     */
    suspend fun enableRecovery(
        onProgress: (BackupUploadProgress) -> Unit = {},
    ): RecoveryOutcome

    /**
     * Recover with a recovery key.
     */
    suspend fun recoverWithKey(key: RecoveryKey): RecoveryOutcome

    /** Replace the recovery key. */
    suspend fun resetRecoveryKey(): RecoveryOutcome

    /**
     * Unlike enable, recover and reset, this reports a plain Result rather than a RecoveryOutcome.
     */
    suspend fun disableRecovery(): Result<Unit>

    /**
     * Start an interactive verification of this session.
     */
    suspend fun openSessionVerification(): Result<SessionVerification>

    /** Every session on this account. */
    suspend fun loadOwnDevices(): Result<List<OwnDevice>>

    /** The trust state of a user. */
    suspend fun memberTrust(userId: String): MemberTrust?
}
