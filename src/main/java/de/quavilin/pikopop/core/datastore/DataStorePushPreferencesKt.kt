/*
 * Names the push store and the preference keys that DataStorePushPreferences reads and writes. It
 * also builds the store's file path as datastore/piko_push.preferences_pb under the app's files
 * directory.
 */
@file:JvmName("DataStorePushPreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import java.io.File

const val PUSH_STORE_NAME = "piko_push"

internal val ENABLED = booleanPreferencesKey("push_enabled")
internal val DISTRIBUTOR = stringPreferencesKey("push_distributor")
internal val ENDPOINT = stringPreferencesKey("push_endpoint")
internal val GATEWAY = stringPreferencesKey("push_gateway")

/** The Preferences DataStore file backing [DataStorePushPreferences]. */
fun pushStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$PUSH_STORE_NAME.preferences_pb")
