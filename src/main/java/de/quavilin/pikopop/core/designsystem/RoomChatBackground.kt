package de.quavilin.pikopop.core.designsystem

/**
 * A room's chat background: an optional room-local [own] choice over the app-wide [everywhere]
 * background. Without an own choice the room follows the app-wide one.
 */
data class RoomChatBackground(
    val own: ChatBackground?,
    val everywhere: ChatBackground,
) {
    /**
     * A room-local choice always wins, and a null own restores the app-wide background.
     */
    val shown: ChatBackground get() = own ?: everywhere
    val followsDefault: Boolean get() = own == null
}
