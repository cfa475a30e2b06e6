@file:JvmName("DataStoreChatBackgroundPreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context
import java.io.File

private const val PHOTO_PATH_NAME = "chat_background_photo_path"
/**
 * Room keys start with this, so they never collide with the global ones.
 */
private const val ROOM_SEPARATOR = "@"
internal val EVERYWHERE = BackgroundKeys("")

/** Filename stem of the chat background store; see [chatBackgroundStoreFile]. */
const val CHAT_BACKGROUND_STORE_NAME = "piko_chat_background"

/**
 * Room "!abc" gets "@!abc". Even an empty room ID gives "@", which differs from the empty
 * EVERYWHERE prefix.
 */
internal fun roomKeys(roomId: String) = BackgroundKeys(ROOM_SEPARATOR + roomId)

/**
 * The on-disk file backing the chat background store, in app-private internal
 * storage, next to the session store in the `datastore/` directory.
 *
 * One file backs both the global default and every room override (room keys
 * are prefixed with the room ID, see [roomKeys]).
 */
fun chatBackgroundStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$CHAT_BACKGROUND_STORE_NAME.preferences_pb")
