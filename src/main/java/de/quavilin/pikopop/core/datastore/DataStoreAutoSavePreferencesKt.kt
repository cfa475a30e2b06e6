/*
 * Declares the auto-save store's name and file path, its global keys and a few related constants.
 * Each room's setting gets its own string key built from the room id.
 */
@file:JvmName("DataStoreAutoSavePreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File

const val AUTO_SAVE_STORE_NAME = "piko_galerie"

private const val NO_LIMIT = 0

/**
 * Public, so code outside this file can read this count.
 */
const val SAVED_EVENTS_KEPT = 500

/**
 * Newline used as the separator for the saved-events list.
 */
private const val SAVED_EVENTS_SEPARATOR = "\n"

internal val AUTO_SAVE_ENABLED = booleanPreferencesKey("auto_save_enabled")
internal val MEMBER_LIMIT = intPreferencesKey("auto_save_member_limit")
/**
 * A single string key, so any list of saved events has to be packed into one string.
 */
internal val SAVED_EVENTS = stringPreferencesKey("auto_save_saved_events")

/** Schlüssel der Auto-Save-Einstellung eines einzelnen Raums. */
internal fun roomKey(roomId: String): Preferences.Key<String> =
    stringPreferencesKey("auto_save_room|$roomId")

/** Gerätelokale Datei des Auto-Save-Stores. */
fun autoSaveStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$AUTO_SAVE_STORE_NAME.preferences_pb")
