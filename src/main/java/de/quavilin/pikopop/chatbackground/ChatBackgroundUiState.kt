package de.quavilin.pikopop.chatbackground

import de.quavilin.pikopop.core.designsystem.ChatBackground

/** All state of the chat-background screen. */
data class ChatBackgroundUiState(
    /** The current choice, or null. */
    val background: ChatBackground? = null,
    /** A chat-specific screen, not the area-wide one. */
    val roomScoped: Boolean = false,
    /** The room shows the default background instead of an own one. */
    val followsDefault: Boolean = false,
    /** The kept photos, or null. */
    val keptPhotos: Set<String>? = null,
    /** A picked photo is being prepared. */
    val preparing: Boolean = false,
    /** A short message about the last action, or null. */
    val problem: String? = null,
) {
    /**
     * Only a room-scoped screen can have its own background. A room that follows the default
     * counts as having none, even when background is set.
     */
    val hasOwnBackground: Boolean get() = roomScoped && background != null && !followsDefault
}
