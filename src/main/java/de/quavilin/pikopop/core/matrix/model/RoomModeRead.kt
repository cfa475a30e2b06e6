package de.quavilin.pikopop.core.matrix.model

/**
 * The notify mode of a room, or why it could not be read.
 *
 * - [Found] carries the mode, whether it is the default, and the account-wide default
 * - [Failed] carries why the read didn't work
 */
sealed interface RoomModeRead {
    data class Found(val mode: RoomNotifyMode, val isDefault: Boolean, val accountDefault: RoomNotifyMode) :
        RoomModeRead

    /**
     * Carries only a reason, no mode, so a failed read gives no mode to fall back on.
     */
    data class Failed(val reason: String) : RoomModeRead
}
