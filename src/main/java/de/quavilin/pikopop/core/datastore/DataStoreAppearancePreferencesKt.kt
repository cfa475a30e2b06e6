/*
 * Declares the appearance store's name, its two string keys and its file path under the app's
 * files directory.
 */
@file:JvmName("DataStoreAppearancePreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File

const val APPEARANCE_STORE_NAME = "piko_appearance"

/**
 * The keys hold enum names as plain strings.
 */
internal val THEME = stringPreferencesKey("appearance_theme")
internal val BRIGHTNESS = stringPreferencesKey("appearance_brightness")

/** Gerätelokale Datei des Design-Stores. */
fun appearanceStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$APPEARANCE_STORE_NAME.preferences_pb")
