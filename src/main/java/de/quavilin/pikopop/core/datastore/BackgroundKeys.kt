package de.quavilin.pikopop.core.datastore

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * The suffix is appended to every key name, so each distinct suffix yields its own set of six keys
 * in one store.
 */
private class BackgroundKeys(suffix: String) {
    val kind = PreferencesKeys.stringKey("chat_background_kind$suffix")
    val pattern = PreferencesKeys.stringKey("chat_background_pattern$suffix")
    val swatch = PreferencesKeys.stringKey("chat_background_swatch$suffix")
    val photoPath = PreferencesKeys.stringKey("chat_background_photo_path$suffix")
    val photoBrightness = PreferencesKeys.floatKey("chat_background_photo_brightness$suffix")
    val photoBlur = PreferencesKeys.floatKey("chat_background_photo_blur$suffix")
    /**
     * Must list every key above; a key added there but not here is missed by code that walks this
     * list.
     */
    val all: List<Preferences.Key<*>> = listOf(kind, pattern, swatch, photoPath, photoBrightness, photoBlur)
}
