package de.quavilin.pikopop.core.matrix.sticker

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

object StickerDepot {

    const val NAME = "Piko Pop — Sticker-Depot"

    const val TOPIC = "Hier wohnen die Sticker-Packs von Piko Pop. Piko Pop zeigt diesen Raum nicht als Chat."

    /**
     * State event type of the marker whose content names the depot room.
     */
    const val MARKER_TYPE = "example.pikopop.sticker_depot"

    private const val ROOM_ID = "room_id"

    /**
     * Produces {"room_id": roomId}, the shape that roomIdOf reads back.
     */
    fun marker(roomId: String): String =
        buildJsonObject { put(ROOM_ID, roomId) }.toString()

    /** The room id stored in a marker, or null when it is missing, blank or not a JSON object. */
    fun roomIdOf(json: String?): String? =
        json?.let { runCatching { Json.parseToJsonElement(it).jsonObject }.getOrNull() }
            ?.get(ROOM_ID)
            ?.stringOrNull()
            ?.takeIf { !it.isBlank() }
}
