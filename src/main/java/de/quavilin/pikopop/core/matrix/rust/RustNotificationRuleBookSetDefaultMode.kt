package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import org.matrix.rustcomponents.sdk.NotificationSettings

internal suspend fun setDefaultMode(settings: NotificationSettings, direct: Boolean, mode: RoomNotifyMode) {
    // Applies the same mode to encrypted and unencrypted rooms.
    settings.setDefaultRoomNotificationMode(true, direct, mode.toSdk())
    // readRules reads only the encrypted default, so both writes must stay in step.
    settings.setDefaultRoomNotificationMode(false, direct, mode.toSdk())
}
