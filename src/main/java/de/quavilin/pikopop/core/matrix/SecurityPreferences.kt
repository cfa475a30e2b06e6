package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

interface SecurityPreferences {
    fun sendPublicReadReceipts(): Flow<Boolean>
    suspend fun setSendPublicReadReceipts(enabled: Boolean)
    fun warnAboutUnverifiedSessions(): Flow<Boolean>
    suspend fun setWarnAboutUnverifiedSessions(enabled: Boolean)
    /** When the recovery key was last checked. */
    fun recoveryKeyCheckedAtMillis(): Flow<Long?>
    /** Record when the recovery key was checked. */
    suspend fun recordRecoveryKeyCheck(atMillis: Long)
}
