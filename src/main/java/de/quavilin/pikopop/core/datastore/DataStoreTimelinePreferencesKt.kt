@file:JvmName("DataStoreTimelinePreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import java.io.File

/**
 * This string is the persisted key; renaming it strands values already on disk.
 */
internal val HIDE_UNKNOWN_EVENTS = booleanPreferencesKey("hide_unknown_events")

/** Single source of truth for the timeline store's file name. */
const val TIMELINE_STORE_NAME = "piko_timeline"

/**
 * Resolves to filesDir/datastore/piko_timeline.preferences_pb.
 */
fun timelineStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$TIMELINE_STORE_NAME.preferences_pb")
