@file:JvmName("DataStoreImagePreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import java.io.File

/** Filename stem of the image-preferences store. */
const val IMAGE_STORE_NAME = "piko_bild"

/** Whether images are compressed; unset means enabled. */
internal val COMPRESS_IMAGES = booleanPreferencesKey("compress_images")

/**
 * It shares datastore/ with the session store, so this file keeps clear() from deleting that
 * directory.
 */
fun imageStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$IMAGE_STORE_NAME.preferences_pb")
