/*
 * Keeps one session string under SESSION_BLOB in a Preferences DataStore built on the file
 * produceFile returns; write replaces it, read returns the current value, and clear empties the
 * store and removes its files.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import java.io.File

class DataStoreBlobStore(
    scope: CoroutineScope,
    private val produceFile: () -> File,
) : EncryptedBlobStore {

    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    /**
     * first() takes a single snapshot instead of observing, so this yields null before any write
     * or after clear.
     */
    override suspend fun read(): String? = dataStore.data.first()[SESSION_BLOB]

    override suspend fun write(blob: String) {
        dataStore.edit { prefs -> prefs[SESSION_BLOB] = blob }
    }

    override suspend fun clear() {
        dataStore.edit { prefs -> prefs.clear() }
        // Remove the .preferences_pb file and its .preferences_pb.tmp sibling, then
        // the enclosing datastore/ directory, which File.delete() only removes when
        // it is empty.
        val storeFile = produceFile()
        storeFile.delete()
        File(storeFile.parentFile, "${storeFile.name}.tmp").delete()
        // Only a parent directory named datastore is removed, and delete() fails and leaves it in
        // place while other stores' files remain inside.
        storeFile.parentFile?.takeIf { it.name == "datastore" }?.delete()
    }
}
