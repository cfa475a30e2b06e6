/*
 * Stores sticker recents and favorites as newline-joined strings in a Preferences DataStore and
 * exposes each as a Flow of lists. Each write reads the current list, lets StickerShortcutRules
 * compute the new one, and saves it joined again.
 */
package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.sticker.StickerShortcutRules
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Berechnungen liegen in der reinen [StickerShortcutRules]-Kernlogik; dieser Adapter
 * hält nur die persistierten Strings.
 */
class DataStoreStickerShortcuts(
    scope: CoroutineScope,
    produceFile: () -> File,
) : StickerShortcuts {
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    override fun recents(): Flow<List<String>> = dataStore.data.map { it.list(RECENTS) }

    override fun favorites(): Flow<List<String>> = dataStore.data.map { it.list(FAVORITES) }

    override suspend fun recordUse(key: String) {
        // Reading and writing inside one edit block keeps the update atomic, so concurrent calls
        // do not overwrite each other's changes.
        dataStore.edit { it[RECENTS] = StickerShortcutRules.withUse(it.list(RECENTS), key).joinToString(SEPARATOR) }
    }

    override suspend fun toggleFavorite(key: String) {
        dataStore.edit { it[FAVORITES] = StickerShortcutRules.toggled(it.list(FAVORITES), key).joinToString(SEPARATOR) }
    }

    /**
     * A missing key gives an empty list, and blank pieces are dropped, so "a\n\nb" reads as [a, b]
     * and an empty string reads as [].
     */
    private fun Preferences.list(key: Preferences.Key<String>): List<String> =
        this[key]?.split(SEPARATOR)?.filter(String::isNotBlank) ?: emptyList()
}

/**
 * Builds the path filesDir/datastore/piko_sticker.preferences_pb, suitable as the produceFile
 * argument.
 */
fun stickerStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$STICKER_STORE_NAME.preferences_pb")

const val STICKER_STORE_NAME: String = "piko_sticker"

internal val RECENTS = stringPreferencesKey("sticker_recents")

internal val FAVORITES = stringPreferencesKey("sticker_favorites")

private const val SEPARATOR = "\n"
