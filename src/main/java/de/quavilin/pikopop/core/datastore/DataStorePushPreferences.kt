/*
 * Keeps push-notification settings in one Preferences DataStore and reads them back as StoredPush
 * snapshots. Reads map dataStore.data through toStoredPush, and each setter runs a single edit
 * transaction in which a null argument removes the key instead of storing a value. A missing
 * enabled key reads as false, and missing string keys read as null.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.StoredPush

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * [PushPreferences] over a Jetpack Preferences DataStore.
 */
class DataStorePushPreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : PushPreferences {

    /**
     * The given scope runs the store's work, and produceFile supplies the file that backs it.
     */
    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    /**
     * Emits a new StoredPush each time the stored preferences change.
     */
    override fun state(): Flow<StoredPush> = dataStore.data.map { it.toStoredPush() }

    override suspend fun current(): StoredPush = dataStore.data.first().toStoredPush()

    override suspend fun setEnabled(enabled: Boolean) {
        dataStore.edit { it[ENABLED] = enabled }
    }

    override suspend fun setDistributor(packageName: String?) {
        dataStore.edit { prefs ->
            if (packageName == null) prefs.remove(DISTRIBUTOR) else prefs[DISTRIBUTOR] = packageName
        }
    }

    /**
     * Both keys change in one edit, so readers never see a new endpoint paired with an old gateway
     * URL.
     */
    override suspend fun setEndpoint(endpoint: String?, gatewayUrl: String?) {
        dataStore.edit { prefs ->
            if (endpoint == null) prefs.remove(ENDPOINT) else prefs[ENDPOINT] = endpoint
            if (gatewayUrl == null) prefs.remove(GATEWAY) else prefs[GATEWAY] = gatewayUrl
        }
    }

    internal fun Preferences.toStoredPush(): StoredPush = StoredPush(
        enabled = this[ENABLED] ?: false,
        distributor = this[DISTRIBUTOR],
        endpoint = this[ENDPOINT],
        gatewayUrl = this[GATEWAY],
    )
}
