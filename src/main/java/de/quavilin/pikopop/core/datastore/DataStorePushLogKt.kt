@file:JvmName("DataStorePushLogKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File

/**
 * On-disk name of the push-log store (`<filesDir>/datastore/piko_push_log.preferences_pb`).
 */
const val PUSH_LOG_STORE_NAME: String = "piko_push_log"

/** The single JSON-carrying preference key holding the whole log. */
internal val ENTRIES: Preferences.Key<String> = stringPreferencesKey("entries")

/** The DataStore preferences file for the push log. */
fun pushLogStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$PUSH_LOG_STORE_NAME.preferences_pb")
