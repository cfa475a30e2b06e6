/*
 * Keeps the chosen video quality in a Preferences DataStore whose scope and file come from the
 * caller. The quality is stored as its name string and turned back into a VideoQuality on every
 * read.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [VideoPreferences] backed by Preferences DataStore. The caller supplies a [CoroutineScope]
 * and file producer.
 */
class DataStoreVideoPreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : VideoPreferences {

    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    /**
     * The raw value is null until something is written, and VideoQuality.named decides what that
     * maps to.
     */
    override fun videoQuality(): Flow<VideoQuality> =
        dataStore.data.map { VideoQuality.named(it[VIDEO_QUALITY_KEY]) }

    override suspend fun setVideoQuality(quality: VideoQuality) {
        // Only the name is saved, so renaming a quality leaves older saved strings for named to
        // resolve.
        dataStore.edit { it[VIDEO_QUALITY_KEY] = quality.name }
    }
}
