/*
 * Private wrapper that returns the sync session's room list service.
 */
package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.RoomListService

private suspend fun RustSyncSession.`roomListServiceOf`(): RoomListService {
    return roomListService()
}
