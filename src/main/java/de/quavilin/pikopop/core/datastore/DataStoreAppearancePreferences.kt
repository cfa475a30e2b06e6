/*
 * Keeps the theme id and brightness in a Preferences DataStore file and exposes them as a flow of
 * PikoAppearance. Each setter writes one key through edit. Reads map every stored snapshot through
 * toAppearance, which falls back to defaults one field at a time. The keys THEME and BRIGHTNESS
 * are declared at file level in this package.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.designsystem.AppearancePreferences
import de.quavilin.pikopop.core.designsystem.PikoAppearance
import de.quavilin.pikopop.core.designsystem.PikoBrightness
import de.quavilin.pikopop.core.designsystem.PikoThemeId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.io.File

/**
 * [AppearancePreferences] auf Jetpack DataStore.
 *
 * Nur Design-Werte, gespeichert im **Klartext**. Die beiden Enum-Werte werden als Name
 * gespeichert; ein unbekannter/fehlender Wert fällt auf [PikoAppearance.Default] zurück.
 */
class DataStoreAppearancePreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : AppearancePreferences {

    /**
     * DataStore allows only one active instance per file in a process, so two objects of this
     * class on the same file would fail.
     */
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    /**
     * A new value is emitted whenever the store file changes, including changes to keys other than
     * theme and brightness, since nothing here filters repeats.
     */
    override fun appearance(): Flow<PikoAppearance> =
        dataStore.data.map { prefs -> prefs.toAppearance() }

    /**
     * edit writes atomically and touches only this key, so the stored brightness is kept.
     */
    override suspend fun setTheme(id: PikoThemeId) {
        dataStore.edit { it[THEME] = id.name }
    }

    override suspend fun setBrightness(brightness: PikoBrightness) {
        dataStore.edit { it[BRIGHTNESS] = brightness.name }
    }

    private fun Preferences.toAppearance(): PikoAppearance {
        // Lookup is by exact enum name. A missing key or a name that matches no entry falls back
        // only for that field, so a bad theme with a valid brightness keeps that brightness.
        val id = PikoThemeId.entries.find { it.name == this[THEME] } ?: PikoAppearance.Default.themeId
        val brightness = PikoBrightness.entries.find { it.name == this[BRIGHTNESS] }
            ?: PikoAppearance.Default.brightness
        return PikoAppearance(id, brightness)
    }
}
