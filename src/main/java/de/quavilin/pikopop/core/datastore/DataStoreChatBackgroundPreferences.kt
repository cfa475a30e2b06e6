/*
 * Persists chat backgrounds in one Preferences DataStore, as a global set of keys plus optional
 * per-room key sets in the same store. Reads pass each emitted snapshot through read() to build a
 * ChatBackground. Writes run inside dataStore.edit, where write() stores the kind, pattern and
 * swatch names and either stores or removes the three photo keys. A room counts as having its own
 * background only while its kind key is present, so updateRoom seeds from the global values and
 * forgetRoom drops all of the room's keys.
 */
package de.quavilin.pikopop.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences
import de.quavilin.pikopop.core.designsystem.ChatPattern
import de.quavilin.pikopop.core.designsystem.ChatPhoto
import de.quavilin.pikopop.core.designsystem.ChatSwatch
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Stores the chat background on Preferences DataStore.
 *
 * One global document backs [background] and is what every chat falls back to.
 *
 * Room documents are separate and **sparse**: until a room chooses its own,
 * [roomBackground] emits null. [forgetRoom] removes a room's document.
 */
class DataStoreChatBackgroundPreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : ChatBackgroundPreferences {

    /**
     * DataStore allows one active instance per file, so all callers need to share this object
     * rather than build another over the same file.
     */
    private val dataStore: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope, produceFile = produceFile)

    override fun background(): Flow<ChatBackground> =
        dataStore.data.map { it.read(EVERYWHERE) }

    override fun roomBackground(roomId: String): Flow<ChatBackground?> =
        dataStore.data
            .map { preferences ->
                val keys = roomKeys(roomId)
                // Only the kind key decides whether the room has its own document; write() always
                // sets kind, so any updateRoom call makes it present.
                if (preferences.contains(keys.kind)) preferences.read(keys) else null
            }
            .distinctUntilChanged()

    /**
     * Matches the global key name exactly, or any name that starts with it followed by "@".
     * Non-String values are dropped, and rooms with the same path collapse into one set entry.
     */
    override fun photoPaths(): Flow<Set<String>> =
        dataStore.data
            // Photo paths of the global document and of every room document.
            .map { preferences ->
                preferences.asMap()
                    .filterKeys { it.name == PHOTO_PATH || it.name.startsWith("$PHOTO_PATH@") }
                    .values
                    .filterIsInstance<String>()
                    .toSet()
            }
            .distinctUntilChanged()

    override suspend fun update(transform: (ChatBackground) -> ChatBackground) {
        // Reading and writing inside one edit transaction makes concurrent updates apply one after
        // another, so none is lost.
        dataStore.edit { preferences ->
            preferences.write(EVERYWHERE, transform(preferences.read(EVERYWHERE)))
        }
    }

    override suspend fun updateRoom(roomId: String, transform: (ChatBackground) -> ChatBackground) {
        val keys = roomKeys(roomId)
        dataStore.edit { preferences ->
            // Seed from the global one when this room has none yet.
            val current =
                if (preferences.contains(keys.kind)) preferences.read(keys)
                else preferences.read(EVERYWHERE)
            // After this first write, the room keeps its copied values even if the global
            // background changes later.
            preferences.write(keys, transform(current))
        }
    }

    override suspend fun forgetRoom(roomId: String) {
        dataStore.edit { preferences ->
            roomKeys(roomId).all.forEach { preferences.remove(it) }
        }
    }

    override suspend fun clear() {
        // Removes the global keys and every room's keys in one edit.
        dataStore.edit { it.clear() }
    }

    private fun Preferences.read(keys: BackgroundKeys): ChatBackground {
        // The photo is null without a path key. Missing brightness or blur falls back to 0f.
        val photo = get(keys.photoPath)?.let { path ->
            ChatPhoto(path = path).tuned(
                brightness = this[keys.photoBrightness] ?: 0f,
                blur = this[keys.photoBlur] ?: 0f,
            )
        }
        return ChatBackground(
            kind = ChatBackgroundKind.named(this[keys.kind]),
            pattern = ChatPattern.named(this[keys.pattern]),
            swatch = ChatSwatch.named(this[keys.swatch]),
            photo = photo,
        )
    }

    private fun MutablePreferences.write(keys: BackgroundKeys, value: ChatBackground) {
        this[keys.kind] = value.kind.name
        this[keys.pattern] = value.pattern.name
        this[keys.swatch] = value.swatch.name
        // The photo is passed through tuned() before it is stored.
        val photo = value.photo?.tuned()
        // Removing all three keys stops photoPaths from reporting a path that this document no
        // longer uses.
        if (photo == null) {
            remove(keys.photoPath)
            remove(keys.photoBrightness)
            remove(keys.photoBlur)
        } else {
            this[keys.photoPath] = photo.path
            this[keys.photoBrightness] = photo.brightness
            this[keys.photoBlur] = photo.blur
        }
    }

    private companion object {
        const val PHOTO_PATH = "chat_background_photo_path"
    }
}
