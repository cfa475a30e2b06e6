/*
 * Keeps the timeline's hide-unknown-events flag in a Preferences DataStore whose scope and file
 * come from the caller. Reads are a Flow that emits again after each edit or clear.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.matrix.TimelinePreferences
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [TimelinePreferences] backed by Preferences DataStore. The caller supplies a [CoroutineScope]
 * and file producer.
 */
class DataStoreTimelinePreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : TimelinePreferences {

    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    /**
     * An absent key maps to true, so unknown events stay hidden until a value is written, and
     * again after clear.
     */
    override fun hideUnknownEvents(): Flow<Boolean> =
        dataStore.data.map { it[HIDE_UNKNOWN_EVENTS] ?: true }

    override suspend fun setHideUnknownEvents(hide: Boolean) {
        // edit suspends until the change has been written to the file.
        dataStore.edit { it[HIDE_UNKNOWN_EVENTS] = hide }
    }

    override suspend fun clear() {
        dataStore.edit { it.clear() }
    }
}
