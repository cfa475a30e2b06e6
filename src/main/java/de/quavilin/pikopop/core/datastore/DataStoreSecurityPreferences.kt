/*
 * Keeps security settings, a recovery-key check time and two switches, in a preferences DataStore
 * built from the given scope and file. Each getter maps the store's data flow, so collectors see
 * every later edit, and each setter suspends while writing one key.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit

import de.quavilin.pikopop.core.matrix.SecurityPreferences

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DataStoreSecurityPreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : SecurityPreferences {

    /**
     * DataStore allows only one active instance per file in a process, so build one of these per
     * file.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    // Emits null until a recovery key check has been recorded.
    override fun recoveryKeyCheckedAtMillis(): Flow<Long?> =
        dataStore.data.map { it[RECOVERY_KEY_CHECKED_AT] }

    override suspend fun recordRecoveryKeyCheck(atMillis: Long) {
        dataStore.edit { it[RECOVERY_KEY_CHECKED_AT] = atMillis }
    }

    /**
     * An unset key reads as false, so warnings stay off until enabled.
     */
    override fun warnAboutUnverifiedSessions(): Flow<Boolean> =
        dataStore.data.map { it[WARN_UNVERIFIED] ?: false }

    override suspend fun setWarnAboutUnverifiedSessions(enabled: Boolean) {
        dataStore.edit { it[WARN_UNVERIFIED] = enabled }
    }

    /**
     * An unset key reads as true, so public read receipts are sent by default.
     */
    override fun sendPublicReadReceipts(): Flow<Boolean> =
        dataStore.data.map { it[SEND_PUBLIC_READ_RECEIPTS] ?: true }

    override suspend fun setSendPublicReadReceipts(enabled: Boolean) {
        dataStore.edit { it[SEND_PUBLIC_READ_RECEIPTS] = enabled }
    }
}
