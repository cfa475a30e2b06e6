/*
 * Declares the room-level operations of the Matrix layer. The room list, invitations and spaces
 * stream as Flows. Reads and changes to one room are suspend calls that report success or failure
 * as a Result value.
 */
package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.NewRoom
import de.quavilin.pikopop.core.matrix.model.RoomDetails
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.model.UserMatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

interface RoomRepository {
    fun observeRooms(): Flow<RoomListSnapshot>
    fun observeInvitations(): Flow<List<Invitation>>
    fun observeSpaces(): Flow<List<SpaceSummary>>
    /**
     * Built on observeRooms with a plain map, so it emits once for every snapshot, even when this
     * room did not change. It yields null while no room has a matching roomId, and the first match
     * if ids repeat.
     */
    fun observeRoom(roomId: String): Flow<RoomSummary?> =
        observeRooms().map { snapshot -> snapshot.rooms.firstOrNull { it.roomId == roomId } }
    suspend fun roomDetails(roomId: String): Result<RoomDetails>
    suspend fun setRoomName(roomId: String, name: String): Result<Unit>
    suspend fun setRoomTopic(roomId: String, topic: String): Result<Unit>
    suspend fun setRoomFavourite(roomId: String, favourite: Boolean): Result<Unit>
    suspend fun searchUsers(term: String): Result<List<UserMatch>>
    suspend fun acceptInvitation(roomId: String): Result<Unit>
    suspend fun declineInvitation(roomId: String): Result<Unit>
    suspend fun createDirectChat(userId: String): Result<String>
    /**
     * The room id this person is already in a chat with, or null.
     */
    suspend fun existingDirectChat(userId: String): Result<String?>
    suspend fun createRoom(request: NewRoom): Result<String>
}
