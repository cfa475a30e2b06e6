package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.model.RoomDetails
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner

class RustMatrixRepository : MatrixRepository, SyncManagerOwner, PresenceOwner {
	override suspend fun roomDetails(roomId: String): Result<RoomDetails> = ffi {
		RoomDetailsSource(room(roomId)).read(roomId)
	}

	override suspend fun setRoomName(roomId: String, name: String): Result<Unit> =
		ffi {
			room(roomId).setName(name)
		}.withEditReason()

	override suspend fun setRoomTopic(roomId: String, topic: String): Result<Unit> =
		ffi {
			room(roomId).setTopic(topic)
		}.withEditReason()

	override suspend fun setRoomFavourite(roomId: String, favourite: Boolean): Result<Unit> =
		ffi {
			val room = room(roomId)
			// The room handle is destroyed even when setIsFavourite throws, so it must not be used
			// after this block.
			try {
				room.setIsFavourite(favourite, null)
			} finally {
				room.destroy()
			}
		}

	override suspend fun liveLocationAllowed(roomId: String): Result<Boolean> = ffi {
		// Any permission other than Allowed yields false rather than an error.
		liveLocationIn(roomId) { locations ->
			(locations.areLiveLocationSharingAllowed() as? LiveLocationSharingPermission.Allowed)?.isAllowed ?: false
		}
	}.asLiveLocationResult()
}
