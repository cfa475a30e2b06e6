@file:JvmName("SavedMediaAlbumKt")

package de.quavilin.pikopop.core.media

import kotlin.text.Regex

private const val PICTURES = ""

internal val UNSAFE_IN_A_FOLDER_NAME = Regex("")
internal val DOT_RUN = Regex("")
internal val DASH_RUN = Regex("")
internal const val MAX_ROOM_ALBUM_LENGTH = 60
