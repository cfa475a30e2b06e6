/*
 * Persists sticker pack order, hidden sticker keys and a depot room id in one Preferences
 * DataStore file, storing each list as a single newline-joined string. Reads are flows that
 * re-emit whenever stored data changes, and writes are suspend edits.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.sticker.PackOrderRules
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map


/**
 * Stores small non-secret sticker presentation settings.
 */
class DataStorePackPreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : PackPreferences {
    /**
     * DataStore allows only one active instance per file in a process, so the same file should not
     * back two of these objects.
     */
    private val dataStore = PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    override fun order(): Flow<List<String>> = dataStore.data.map { it.list(ORDER) }
    override fun hidden(): Flow<Set<String>> = dataStore.data.map { it.list(HIDDEN).toSet() }
    /**
     * A blank stored value reads as null, which is how setDepotRoomId(null) clears the room.
     */
    override fun depotRoomId(): Flow<String?> = dataStore.data.map { it[DEPOT_ROOM]?.takeIf(String::isNotBlank) }

    override suspend fun setOrder(packIds: List<String>) {
        dataStore.edit { prefs -> prefs[ORDER] = packIds.joinToString("\n") }
    }

    override suspend fun toggleHidden(stickerKey: String) {
        dataStore.edit { prefs ->
            val current = prefs.list(HIDDEN).toSet()
            // Reading and writing inside one edit makes the toggle a single serialized
            // transaction.
            prefs[HIDDEN] = PackOrderRules.toggledHidden(current, stickerKey).joinToString("\n")
        }
    }

    override suspend fun setDepotRoomId(roomId: String?) {
        dataStore.edit { prefs -> prefs[DEPOT_ROOM] = roomId ?: "" }
    }

    /**
     * Blank entries are dropped, so "a\n\nb" yields [a, b], and a missing key yields an empty
     * list.
     */
    private fun Preferences.list(key: Preferences.Key<String>): List<String> =
        this[key]?.split("\n")?.filter(String::isNotBlank).orEmpty()
}
