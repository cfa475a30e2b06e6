package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

/** Member-count threshold used by [RoomAutoSave.Default] unless changed. */
const val DEFAULT_AUTO_SAVE_MEMBER_LIMIT = 20

/**
 * Piko Pop's own auto-save-to-Downloads settings, kept apart from the SDK
 * session store.
 */
interface AutoSavePreferences {

    /** The global opt-in toggle and member limit. */
    fun settings(): Flow<AutoSaveSettings>

    /** The auto-save policy of one room. */
    fun room(roomId: String): Flow<RoomAutoSave>

    /**
     * Global opt-in. [RoomAutoSave.Always] rooms still save when it is false, and
     * [RoomAutoSave.Never] rooms never save.
     */
    suspend fun setEnabled(enabled: Boolean)

    /** The member-count threshold for [RoomAutoSave.Default]; null = no limit. */
    suspend fun setMemberLimit(limit: Int?)

    /**
     * Overrides the global switch and member limit for [roomId], as each [RoomAutoSave] value
     * describes.
     */
    suspend fun setRoom(
        roomId: String,
        choice: RoomAutoSave,
    )

    /** Once-only per event: has this exact event been saved before? */
    suspend fun wasSaved(eventId: String): Boolean

    /** Marks an event as saved. */
    suspend fun markSaved(eventId: String)
}
