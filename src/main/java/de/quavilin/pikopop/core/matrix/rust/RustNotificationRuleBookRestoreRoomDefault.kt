/*
 * Clears one room's own notification mode so the default mode applies again.
 */
package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.NotificationSettings

internal suspend fun restoreRoomDefault(settings: NotificationSettings, roomId: String) {
    settings.restoreDefaultRoomNotificationMode(roomId)
}
