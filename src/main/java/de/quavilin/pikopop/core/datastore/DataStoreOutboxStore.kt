package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit

import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * [OutboxStore] persisting the queue as a single JSON-string entry in a Preferences DataStore.
 * Reads and rewrites the list atomically via [edit]; a single blob (rather than one preference
 * per entry) keeps ordering and atomicity simple.
 */
class DataStoreOutboxStore(scope: CoroutineScope, produceFile: () -> File) : OutboxStore {

    /**
     * DataStore allows one active instance per file in a process, so keep one store per
     * produceFile.
     */
    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    /**
     * Leniently decodes outbox entries, ignoring unknown keys, so an entry written with extra
     * fields does not throw out the whole queue. See [StoredSend].
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Each change to the file emits the whole decoded queue.
     */
    override fun observe(): Flow<List<PendingSend>> = dataStore.data.map { decode(it) }

    override suspend fun pending(): List<PendingSend> = decode(dataStore.data.first())

    override suspend fun put(entry: PendingSend) {
        // Replacing by id keeps ids unique, and a re-put entry moves to the tail: [a, b, c] put b
        // gives [a, c, b].
        dataStore.edit { prefs ->
            prefs[PENDING_SENDS] = encode(decode(prefs).filterNot { it.id == entry.id } + entry)
        }
    }

    override suspend fun remove(id: String) {
        // Removing an unknown id still rewrites the key. From an empty store this stores "[]"
        // rather than clearing it.
        dataStore.edit { prefs -> prefs[PENDING_SENDS] = encode(decode(prefs).filterNot { it.id == id }) }
    }

    override suspend fun clear() {
        dataStore.edit { prefs -> prefs.remove(PENDING_SENDS) }
    }

    private fun decode(prefs: Preferences): List<PendingSend> {
        val encoded = prefs[PENDING_SENDS] ?: return emptyList()
        // A blob that fails to decode reads as empty, and the next put or remove overwrites it.
        return runCatching { json.decodeFromString<List<StoredSend>>(encoded) }
            .getOrDefault(emptyList())
            .map { it.toDomain() }
    }

    private fun encode(entries: List<PendingSend>): String =
        json.encodeToString(entries.map { it.toStored() })

    private fun StoredSend.toDomain() = PendingSend(
        id = id,
        roomId = roomId,
        body = body,
        composedAtMillis = composedAtMillis,
        attempts = attempts,
        lastReason = lastReason,
        recoverable = recoverable,
        nextAttemptAtMillis = nextAttemptAtMillis,
    )

    private fun PendingSend.toStored() = StoredSend(
        id = id,
        roomId = roomId,
        body = body,
        composedAtMillis = composedAtMillis,
        attempts = attempts,
        lastReason = lastReason,
        recoverable = recoverable,
        nextAttemptAtMillis = nextAttemptAtMillis,
    )
}
