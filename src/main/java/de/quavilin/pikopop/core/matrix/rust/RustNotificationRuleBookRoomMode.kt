/*
 * Reads a room's current notification mode, whether it is the default, and the default for its
 * encryption and one-to-one kind.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomModeRead
import org.matrix.rustcomponents.sdk.Client

internal suspend fun roomMode(
    client: Client,
    roomId: String,
    isEncrypted: Boolean,
    isOneToOne: Boolean,
): RoomModeRead.Found {
    val settings = client.getNotificationSettings()
    val result = settings.getRoomNotificationSettings(roomId, isEncrypted, isOneToOne)
    val mode = result.mode.toDomain()
    val isDefault = result.isDefault
    // Read separately, so the result carries the default even when isDefault is false.
    val defaultMode = settings.getDefaultRoomNotificationMode(isEncrypted, isOneToOne).toDomain()
    return RoomModeRead.Found(mode, isDefault, defaultMode)
}
