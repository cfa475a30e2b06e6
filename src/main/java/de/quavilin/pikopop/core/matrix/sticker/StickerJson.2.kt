package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.MediaRef
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** The sticker event type. */
const val STICKER_EVENT_TYPE: String = "m.sticker"

/**
 * Extracts the media reference from a sticker event's `content`.
 *
 * An encrypted `file` object wins: its `url` plus the serialized `file` wrapper. Without a `file`
 * object, a plain `url` is used as an unencrypted source.
 */
fun JsonObject.mediaRef(): MediaRef? {
    (this["file"] as? JsonObject)?.let { file ->
        val url = file["url"]?.stringOrNull() ?: return null
        // The source keeps the whole encrypted file object wrapped under a "file" key, not just
        // its url.
        return MediaRef(url, buildJsonObject { put("file", file) }.toString())
    }
    // Reached only without a file object; a file object lacking a string url has already returned
    // null.
    this["url"]?.stringOrNull()?.let { return StickerJson.unencryptedSource(it) }
    return null
}

internal fun JsonElement.jsonObjectOrNull(): JsonObject? = this as? JsonObject

/**
 * Only string primitives count, so a numeric url such as 5 yields null.
 */
internal fun JsonElement.stringOrNull(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.content

/**
 * Both 5 and "5" give 5; text out of Int range gives null.
 */
internal fun JsonElement.intOrNull(): Int? = (this as? JsonPrimitive)?.content?.toIntOrNull()

internal fun JsonElement.longOrNull(): Long? = (this as? JsonPrimitive)?.content?.toLongOrNull()
