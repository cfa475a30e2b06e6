package de.quavilin.pikopop.core.designsystem

import kotlinx.coroutines.flow.Flow

/**
 * What the chat backdrop looks like.
 *
 * Beside [AppearancePreferences] rather than over it: that one is the theme
 * the screen is drawn in.
 */
interface ChatBackgroundPreferences {

    /** The backdrop every conversation shows until it chooses otherwise. */
    fun background(): Flow<ChatBackground>

    /**
     * A conversation's own backdrop, or null when it has none.
     */
    fun roomBackground(roomId: String): Flow<ChatBackground?>

    /** The photo files the backdrop may hold right now. */
    fun photoPaths(): Flow<Set<String>>

    /**
     * Alter the default backdrop.
     *
     * Transform, not setter: a caller changing one field keeps the others as
     * they are when the write lands.
     */
    suspend fun update(transform: (ChatBackground) -> ChatBackground)

    /**
     * Alter a conversation's own backdrop.
     */
    suspend fun updateRoom(roomId: String, transform: (ChatBackground) -> ChatBackground)

    /**
     * Forget a conversation's own backdrop, so it shows the default again.
     */
    suspend fun forgetRoom(roomId: String)

    /** Put everything back. */
    suspend fun clear()
}
