package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.PushedEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads a Matrix push payload: a JSON body carrying the notification's `room_id`
 * and `event_id`.
 *
 * Pure, and it never throws: anything malformed comes back as null.
 */
internal object PushPayload {

    private val json = Json {
        ignoreUnknownKeys = true
    }

    /** The event this push is about, or null when [body] isn't a usable Matrix push payload. */
    fun parse(body: String): PushedEvent? {
        return try {
            // A top-level array or primitive gives null.
            val element = json.parseToJsonElement(body) as? JsonObject ?: return null
            // jsonObject and jsonPrimitive throw when the value has another shape. The catch below
            // turns that into null.
            val notification = element["notification"]?.jsonObject ?: return null
            // A blank room or event id is treated as missing.
            val roomId = notification["room_id"]?.jsonPrimitive?.contentOrBlank() ?: return null
            val eventId = notification["event_id"]?.jsonPrimitive?.contentOrBlank() ?: return null
            PushedEvent(roomId = roomId, eventId = eventId)
        } catch (_: Throwable) {
            null
        }
    }

    /** The primitive's content, or null when it's blank. */
    private fun JsonPrimitive.contentOrBlank(): String? = content.ifBlank { null }
}
