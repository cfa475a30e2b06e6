/*
 * Defines the preference key names for one chat background. A caller-chosen suffix is appended to
 * every name, so each suffix gives its own set of keys inside the same store.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * With suffix "_x", kind becomes "chat_background_kind_x"; `all` lists the same six keys as one
 * set.
 */
internal class BackgroundKeys(suffix: String) {
    val kind = stringPreferencesKey("chat_background_kind$suffix")
    val pattern = stringPreferencesKey("chat_background_pattern$suffix")
    val swatch = stringPreferencesKey("chat_background_swatch$suffix")
    val photoPath = stringPreferencesKey("chat_background_photo_path$suffix")
    val photoBrightness = floatPreferencesKey("chat_background_photo_brightness$suffix")
    val photoBlur = floatPreferencesKey("chat_background_photo_blur$suffix")
    val all: List<Preferences.Key<*>> = listOf(kind, pattern, swatch, photoPath, photoBrightness, photoBlur)
}
