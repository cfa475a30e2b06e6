/*
 * Persists whether images are compressed as one boolean in a Preferences DataStore built on the
 * file produceFile returns; compressImages observes it and setCompressImages overwrites it.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.matrix.ImagePreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.io.File

class DataStoreImagePreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : ImagePreferences {

    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    /**
     * An unset key maps to true, so compression stays on until setCompressImages(false) is stored;
     * each stored change emits again.
     */
    override fun compressImages(): Flow<Boolean> =
        dataStore.data.map { prefs -> prefs[COMPRESS_IMAGES] ?: true }

    override suspend fun setCompressImages(enabled: Boolean) {
        dataStore.edit { prefs -> prefs[COMPRESS_IMAGES] = enabled }
    }
}
