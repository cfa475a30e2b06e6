@file:JvmName("DataStorePackPreferencesKt")

package de.quavilin.pikopop.core.datastore

import android.content.Context

import androidx.datastore.preferences.core.stringPreferencesKey

import java.io.File

/**
 * This is part of the file name. Changing it, or the key names below, leaves the stored pack
 * order, hidden stickers and depot room unread.
 */
const val PACK_STORE_NAME = "piko_pack"

/** The key that maps a sticker to its depot room. */
internal val DEPOT_ROOM = stringPreferencesKey("depot_room_id")

/** The single preferences file backing the sticker pack preferences. */
fun packStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$PACK_STORE_NAME.preferences_pb")

/** Separator between entries in the stored strings. */
private const val SEPARATOR = "\n"

/** The pack order. */
internal val ORDER = stringPreferencesKey("pack_order")

/** The locally hidden stickers. */
internal val HIDDEN = stringPreferencesKey("hidden_stickers")
