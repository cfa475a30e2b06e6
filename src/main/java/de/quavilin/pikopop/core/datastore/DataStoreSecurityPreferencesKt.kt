/*
 * Names the security store and declares its keys: one Long for when the recovery key was checked,
 * and two boolean flags. It builds the file path under the app's files directory the same way the
 * push store does.
 */
@file:JvmName("DataStoreSecurityPreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey

import java.io.File

const val SECURITY_STORE_NAME = "piko_security"

internal val RECOVERY_KEY_CHECKED_AT = longPreferencesKey("recovery_key_checked_at")
internal val WARN_UNVERIFIED = booleanPreferencesKey("warn_unverified_sessions")
internal val SEND_PUBLIC_READ_RECEIPTS = booleanPreferencesKey("send_public_read_receipts")

/** The Preferences DataStore file holding the security settings. */
fun securityStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$SECURITY_STORE_NAME.preferences_pb")
