@file:JvmName("DataStoreBlobStoreKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File

/**
 * Must match the directory name that DataStoreBlobStore.clear() checks before removing it.
 */
private const val DATASTORE_DIRECTORY = "datastore"
/**
 * PreferenceDataStoreFactory rejects a produced file without this extension.
 */
private const val DATASTORE_SUFFIX = ".preferences_pb"

/** Filename stem of the session store; see [sessionStoreFile]. */
const val SESSION_STORE_NAME = "piko_session"

/**
 * Renaming this key leaves blobs already on disk unreadable.
 */
internal val SESSION_BLOB = stringPreferencesKey("session_blob")

/**
 * The on-disk file backing the session store, in app-private internal storage.
 */
fun sessionStoreFile(context: Context): File =
    File(context.filesDir, "$DATASTORE_DIRECTORY/$SESSION_STORE_NAME$DATASTORE_SUFFIX")
