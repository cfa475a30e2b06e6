package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

/**
 * The device-local "recently used" and "favourites" shortcuts shown above the sticker picker.
 *
 * "Recently used" is the newest-first list of sent sticker keys ([recordUse]), capped at
 * [RECENTS_CAP].
 */
interface StickerShortcuts {
    /** Currently pinned shortcut keys. */
    fun favorites(): Flow<List<String>>
    /** Device-local "recently used" keys, capped at [RECENTS_CAP]. */
    fun recents(): Flow<List<String>>

    /** Move [key] to the front of the "recently used" list. */
    suspend fun recordUse(key: String)

    /** Toggle [key] into or out of the favourites. */
    suspend fun toggleFavorite(key: String)

    companion object {
        const val RECENTS_CAP = 24
    }
}
