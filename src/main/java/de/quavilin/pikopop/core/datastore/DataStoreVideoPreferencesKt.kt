@file:JvmName("DataStoreVideoPreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File

/**
 * This string is the persisted key; renaming it strands stored values.
 */
val VIDEO_QUALITY_KEY = stringPreferencesKey("video_quality")

/** Single source of truth for the video store's file name. */
const val VIDEO_STORE_NAME = "piko_video"

/**
 * Resolves to filesDir/datastore/piko_video.preferences_pb.
 */
fun videoStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$VIDEO_STORE_NAME.preferences_pb")
