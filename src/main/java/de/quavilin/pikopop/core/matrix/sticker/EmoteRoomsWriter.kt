package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.RoomPackRef
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Liest und schreibt `im.ponies.emote_rooms`, die aktivierten Raum-Packs.
 * Die Einträge enthalten leere Objekte (reines Aktivierungs-Flag), tragende
 * Information ist der Raum+State-Key-Pfad. Das gelesene Content wird
 * weitergereicht, unbekannte Felder bleiben erhalten.
 */
object EmoteRoomsWriter {

    /** Die aktivierten Raum-Packs. */
    fun enabled(json: String?): List<RoomPackRef> {
        // Missing or unreadable content reads as no enabled packs instead of an error.
        val root = json?.let(::parse) ?: return emptyList()
        val rooms = root["rooms"]?.jsonObjectOrNull() ?: return emptyList()
        // Each state key under a room becomes one ref; a room entry that is not an object
        // contributes none.
        return rooms.entries.flatMap { (roomId, packs) ->
            (packs.jsonObjectOrNull()?.keys ?: emptySet()).map { RoomPackRef(roomId, it) }
        }
    }

    /**
     * Das geänderte Content, oder ein Fehler, wenn das bestehende Content
     * ([currentJson]) nicht lesbar ist.
     */
    fun apply(currentJson: String?, ref: RoomPackRef, enabled: Boolean): Result<String> {
        // Missing content starts from an empty object, but unreadable content fails, so it is
        // never overwritten.
        val root = currentJson?.let { parse(it) ?: return Result.failure(IllegalStateException(EMOTE_ROOMS_UNREADABLE)) }
            ?: JsonObject(emptyMap())
        val rooms = root["rooms"]?.jsonObjectOrNull() ?: JsonObject(emptyMap())
        val packs = rooms[ref.roomId]?.jsonObjectOrNull() ?: JsonObject(emptyMap())

        val newPacks = if (enabled) JsonObject(packs + (ref.stateKey to JsonObject(emptyMap())))
        else JsonObject(packs - ref.stateKey)
        // A room left with no packs is removed rather than kept as an empty object.
        val newRooms = if (newPacks.isEmpty()) {
            JsonObject(rooms - ref.roomId)
        } else {
            JsonObject(rooms + (ref.roomId to newPacks))
        }
        // Only "rooms" is replaced; other top-level fields stay as read.
        val newRoot = JsonObject(root + ("rooms" to newRooms))

        return Result.success(newRoot.toString())
    }

    private fun parse(json: String): JsonObject? =
        runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull()
}
