/*
 * Sets one room's own notification mode after converting it to the SDK form.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import org.matrix.rustcomponents.sdk.NotificationSettings

internal suspend fun setRoomMode(settings: NotificationSettings, roomId: String, mode: RoomNotifyMode) {
    settings.setRoomNotificationMode(roomId, mode.toSdk())
}
