/*
 * Reads a room's overview through the SDK room handle: name, topic, all members, and whether the
 * own user may send the name, topic or image pack state. Every power-levels object and member
 * iterator is destroyed in a finally block, so its native handle is freed even when a check or a
 * fetch throws.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomDetails
import de.quavilin.pikopop.core.matrix.model.RoomMemberProfile

import org.matrix.rustcomponents.sdk.RoomInterface

import uniffi.ruma_events.StateEventType

/**
 * Liest die Raum-Übersicht: Name, Thema, die Mitglieder-Liste und die Rechte
 * am Namen und am Thema.
 */
class RoomDetailsSource(private val room: RoomInterface) {

    suspend fun read(roomId: String): RoomDetails {
        val canName: Boolean
        val canTopic: Boolean
        // Fetched before the try, so a failing fetch leaves nothing to destroy; both flags are
        // read before the levels are released.
        val levels = room.getPowerLevels()
        try {
            canName = levels.canOwnUserSendState(StateEventType.RoomName)
            canTopic = levels.canOwnUserSendState(StateEventType.RoomTopic)
        } finally {
            levels.destroy()
        }
        val name = room.rawName()
        val topic = room.topic()
        return RoomDetails(
            roomId = roomId,
            name = name,
            topic = topic,
            members = readMembers(),
            canEditName = canName,
            canEditTopic = canTopic,
        )
    }

    /**
     * Ob ich hier ein Bild-Paket anlegen darf.
     */
    suspend fun canPlacePack(): Boolean {
        val levels = room.getPowerLevels()
        try {
            return levels.canOwnUserSendState(StateEventType.RoomImagePack)
        } finally {
            levels.destroy()
        }
    }

    private suspend fun readMembers(): List<RoomMemberProfile> {
        val iterator = room.members()
        try {
            val all = mutableListOf<RoomMemberProfile>()
            // Mitglieder stückweise abholen, bis der Iterator nichts mehr liefert.
            while (true) {
                // Asks for at most MEMBER_CHUNK members per call and stops at the first null or
                // empty chunk.
                val chunk = iterator.nextChunk(MEMBER_CHUNK.toUInt()) ?: break
                if (chunk.isEmpty()) break
                chunk.mapTo(all) { it.toProfile() }
            }
            return all
        } finally {
            iterator.destroy()
        }
    }
}
