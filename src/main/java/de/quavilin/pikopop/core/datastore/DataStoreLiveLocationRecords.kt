/*
 * Keeps at most one live-location share per room in a dedicated Preferences DataStore, storing
 * each share as one string value under a key built from the room id. record overwrites the room's
 * entry, and all reads one snapshot and decodes every entry. forget removes an entry only when its
 * beacon id matches, and clear wipes the store. The string written by record and the parsing in
 * decode must stay in step.
 */
package de.quavilin.pikopop.core.datastore

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit

import de.quavilin.pikopop.core.matrix.LiveLocationRecords
import de.quavilin.pikopop.core.matrix.model.RecordedLiveLocation

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * decode ignores any key without this prefix, and the room id is whatever follows it in the key
 * name.
 */
private const val SHARE_PREFIX = "live_location@"

private const val FIELD_SEPARATOR = "|"

/** Filesystem name (no extension) of the live-location Preferences DataStore. */
const val LIVE_LOCATION_STORE_NAME = "piko_live_location"

/** Location of the live-location Preferences DataStore's file. */
fun liveLocationStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$LIVE_LOCATION_STORE_NAME.preferences_pb")

/**
 * [LiveLocationRecords] backed by its own Preferences DataStore, keyed
 * `live_location@<roomId>` → `<expiryMillis>|<beaconEventId>`, so each room
 * holds at most one recorded share.
 */
internal class DataStoreLiveLocationRecords(
    scope: CoroutineScope,
    produceFile: () -> File,
) : LiveLocationRecords {

    // DataStore allows only one active instance per file in a process, so each file should get a
    // single instance of this class.
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    override suspend fun all(): List<RecordedLiveLocation> {
        // first() takes one snapshot instead of observing later changes.
        val preferences = dataStore.data.first().asMap()
        // Values that are not strings become null and are dropped by mapNotNull.
        return preferences.mapNotNull { (key, raw) -> decode(key.name, raw as? String) }
    }

    override suspend fun record(share: RecordedLiveLocation) {
        // Writing under the room's key replaces any earlier share for that room.
        dataStore.edit { preferences ->
            preferences[keyFor(share.roomId)] = "${share.endsAtMillis}$FIELD_SEPARATOR${share.beaconId}"
        }
    }

    override suspend fun forget(share: RecordedLiveLocation) {
        val key = keyFor(share.roomId)
        // The check and the removal run in one edit transaction, so both see the same stored
        // value.
        dataStore.edit { preferences ->
            val recorded = decode(key.name, preferences[key]) ?: return@edit
            // Only drop the share we were asked to forget; a different share
            // recorded for the same room keeps its entry.
            if (recorded.beaconId == share.beaconId) preferences.remove(key)
        }
    }

    override suspend fun clear() {
        dataStore.edit { it.clear() }
    }

    private fun keyFor(roomId: String) = stringPreferencesKey("$SHARE_PREFIX$roomId")

    private fun decode(name: String, raw: String?): RecordedLiveLocation? {
        if (!name.startsWith(SHARE_PREFIX) || raw == null) return null
        // For "5000|b1" the expiry is 5000; with no separator the whole string is parsed as the
        // expiry.
        val expiryMillis = raw.substringBefore(FIELD_SEPARATOR).toLongOrNull() ?: return null
        // A missing separator or an empty beacon id rejects the entry, so "5000" alone decodes to
        // null.
        val beaconId = raw.substringAfter(FIELD_SEPARATOR, missingDelimiterValue = "").ifEmpty { return null }
        return RecordedLiveLocation(
            roomId = name.removePrefix(SHARE_PREFIX),
            beaconId = beaconId,
            endsAtMillis = expiryMillis,
        )
    }
}
