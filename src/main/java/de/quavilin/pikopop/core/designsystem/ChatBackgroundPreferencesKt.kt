@file:JvmName("ChatBackgroundPreferencesKt")

package de.quavilin.pikopop.core.designsystem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * What an open conversation has to read the backdrop with: the room's own
 * backdrop together with the global one.
 */
fun ChatBackgroundPreferences.inRoom(roomId: String): Flow<RoomChatBackground> =
    combine(roomBackground(roomId), background()) { room, global ->
        RoomChatBackground(own = room, everywhere = global)
    }
