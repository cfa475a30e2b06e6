/*
 * Keeps auto-save settings, per-room choices and a list of already saved event IDs in one
 * Preferences DataStore. Readers map the shared data flow to domain values, with fallbacks for
 * missing keys, and writers change it inside edit transactions. Saved event IDs are stored as one
 * newline-joined string.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.AutoSaveSettings
import de.quavilin.pikopop.core.matrix.DEFAULT_AUTO_SAVE_MEMBER_LIMIT
import de.quavilin.pikopop.core.matrix.RoomAutoSave

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** AutoSavePreferences, gespeichert in einem Preferences-DataStore. */
class DataStoreAutoSavePreferences(scope: CoroutineScope, produceFile: () -> File) : AutoSavePreferences {

    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = { produceFile() },
    )

    /**
     * A missing limit falls back to DEFAULT_AUTO_SAVE_MEMBER_LIMIT, and a stored 0 becomes null,
     * so setMemberLimit(null) reads back as null.
     */
    override fun settings(): Flow<AutoSaveSettings> = dataStore.data.map { prefs ->
        AutoSaveSettings(
            enabled = prefs[AUTO_SAVE_ENABLED] ?: false,
            memberLimit = (prefs[MEMBER_LIMIT] ?: DEFAULT_AUTO_SAVE_MEMBER_LIMIT).takeIf { it != 0 },
        )
    }

    override suspend fun setEnabled(enabled: Boolean) {
        dataStore.edit { it[AUTO_SAVE_ENABLED] = enabled }
    }

    override suspend fun setMemberLimit(limit: Int?) {
        dataStore.edit { it[MEMBER_LIMIT] = limit ?: 0 } // 0 is read back as null
    }

    /**
     * Matching by name means an unknown stored value falls back to Default instead of throwing, as
     * valueOf would.
     */
    override fun room(roomId: String): Flow<RoomAutoSave> = dataStore.data.map { prefs ->
        prefs[roomKey(roomId)]?.let { raw -> RoomAutoSave.entries.find { it.name == raw } } ?: RoomAutoSave.Default
    }

    /**
     * Default is stored as no key, so room() returns it through its missing-key fallback.
     */
    override suspend fun setRoom(roomId: String, choice: RoomAutoSave) {
        dataStore.edit { prefs ->
            if (choice == RoomAutoSave.Default) prefs.remove(roomKey(roomId))
            else prefs[roomKey(roomId)] = choice.name
        }
    }

    /**
     * Reads one snapshot of the data instead of observing later changes.
     */
    override suspend fun wasSaved(eventId: String): Boolean {
        val prefs = dataStore.data.first()
        return eventId in savedEvents(prefs)
    }

    override suspend fun markSaved(eventId: String) {
        dataStore.edit { prefs ->
            val ids = savedEvents(prefs).toMutableList() // LRU: ältere Einträge bleiben vorn, neuester hinten
            // Removing first moves a repeated ID to the end. For example, [a, b] plus a gives [b,
            // a], so there are no duplicates.
            ids.remove(eventId)
            ids.add(eventId)
            // takeLast drops the oldest IDs from the front once the list grows beyond
            // SAVED_EVENTS_KEPT.
            prefs[SAVED_EVENTS] = ids.takeLast(SAVED_EVENTS_KEPT).joinToString("\n")
        }
    }

    /**
     * Empty segments are filtered out, so an empty stored string gives an empty list.
     */
    private fun savedEvents(prefs: Preferences): List<String> =
        prefs[SAVED_EVENTS]?.split("\n")?.filter { it.isNotEmpty() } ?: emptyList()
}
