package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

/**
 * UI-own preferences of the sticker depot that have no business in the SDK's
 * session store: the chosen depot place, the pack order and hidden stickers.
 */
interface PackPreferences {
    /** The chosen depot room id, or null before the first save/import. */
    fun depotRoomId(): Flow<String?>

    /** Pack ids in custom display order; empty means content order. */
    fun order(): Flow<List<String>>

    /**
     * Saves a custom pack order; an empty list falls back to content order.
     */
    suspend fun setOrder(packIds: List<String>)

    /** Stickers hidden from the picker, as `packId/stickerKey` entries. */
    fun hidden(): Flow<Set<String>>

    /** Toggles one sticker's hidden-ness ([stickerKey] is `packId/stickerKey`). */
    suspend fun toggleHidden(stickerKey: String)

    /**
     * Stores the chosen depot room; until then [depotRoomId] emits null.
     */
    suspend fun setDepotRoomId(roomId: String?)
}
