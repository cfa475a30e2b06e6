/*
 * Keeps the push log as one JSON string under a single preferences key, in a DataStore built from
 * the caller's scope and file. Each change runs inside `dataStore.edit`: it decodes the current
 * list, applies a `PushLogEntries` transform and encodes the result again, so each change is one
 * edit transaction. Reads take the first emitted snapshot.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.matrix.PushLog
import de.quavilin.pikopop.core.matrix.model.PushLogEntry
import de.quavilin.pikopop.core.matrix.model.PushLogResult
import de.quavilin.pikopop.core.matrix.push.PushLogEntries
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** DataStore-backed push-log (see [PushLog]). */
class DataStorePushLog(
    scope: CoroutineScope,
    produceFile: () -> File,
) : PushLog {
    /**
     * `ignoreUnknownKeys` lets stored JSON that has fields `StoredPushLogEntry` lacks still
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    override suspend fun entries(): List<PushLogEntry> = decode(dataStore.data.first())

    override suspend fun received(entry: PushLogEntry) {
        // Decoding from the edit's own `prefs` bases the update on the state inside this
        // transaction.
        dataStore.edit { prefs -> prefs[ENTRIES] = encode(PushLogEntries.received(decode(prefs), entry)) }
    }

    override suspend fun finished(receivedAtMillis: Long, finishedAtMillis: Long, result: PushLogResult) {
        dataStore.edit { prefs ->
            prefs[ENTRIES] = encode(PushLogEntries.finished(decode(prefs), receivedAtMillis, finishedAtMillis, result))
        }
    }

    override suspend fun clear() {
        // Clearing removes every key in this store, including `ENTRIES`.
        dataStore.edit { it.clear() }
    }

    /**
     * If a stored result name matches no `PushLogResult` constant, the entry's result becomes null
     * while its other fields are kept.
     */
    private fun decode(prefs: Preferences): List<PushLogEntry> {
        val raw = prefs[ENTRIES] ?: return emptyList()
        // A payload that fails to decode yields an empty log rather than crashing.
        return runCatching { json.decodeFromString(ListSerializer(StoredPushLogEntry.serializer()), raw) }
            .getOrElse { emptyList() }
            .map { e ->
                PushLogEntry(
                    receivedAtMillis = e.receivedAtMillis,
                    processAgeMillis = e.processAgeMillis,
                    finishedAtMillis = e.finishedAtMillis,
                    result = PushLogResult.entries.firstOrNull { it.name == e.result },
                )
            }
    }

    /**
     * A null result is written as a null name, which decodes back to null.
     */
    private fun encode(entries: List<PushLogEntry>): String =
        json.encodeToString(
            ListSerializer(StoredPushLogEntry.serializer()),
            entries.map { e -> StoredPushLogEntry(e.receivedAtMillis, e.processAgeMillis, e.finishedAtMillis, e.result?.name) },
        )
}
