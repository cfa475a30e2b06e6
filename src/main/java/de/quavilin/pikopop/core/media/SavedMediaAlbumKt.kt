/*
 * Holds the patterns and length cap that SavedMediaAlbum.folderName applies in turn to clean a
 * room name into an album folder.
 */
@file:JvmName("SavedMediaAlbumKt")

package de.quavilin.pikopop.core.media

import kotlin.text.Regex

private const val PICTURES = "Pictures"

internal val UNSAFE_IN_A_FOLDER_NAME = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")
internal val DOT_RUN = Regex("\\.{2,}")
internal val DASH_RUN = Regex("-{2,}")
internal const val MAX_ROOM_ALBUM_LENGTH = 60
