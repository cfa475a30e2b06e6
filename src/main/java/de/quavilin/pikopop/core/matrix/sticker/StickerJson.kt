package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.Sticker
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

object StickerJson {

    /**
     * Sticker event content: no `msgtype`, plus an `m.relates_to` m.in_reply_to
     * when a reply target is given.
     */
    fun content(sticker: Sticker, inReplyToEventId: String? = null): String = buildJsonObject {
        put("body", sticker.body)
        // Only one of "file" or "url" is ever written.
        mediaEntry(sticker.source).let { (key, value) -> put(key, value) }
        // Omitted entirely when the sticker has no size, type or byte count.
        info(sticker)?.let { put("info", it) }
        // Content carries a reply relation only when a target event id is given.
        inReplyToEventId?.let {
            put("m.relates_to", buildJsonObject {
                put("m.in_reply_to", buildJsonObject { put("event_id", it) })
            })
        }
    }.toString()

    /** Reads sticker event content; null when it is not a JSON object. */
    fun sticker(contentJson: String): MessageContent.Sticker? {
        // Invalid JSON yields null. Missing fields become an empty body or null values instead.
        val content = contentJson.asJsonObject() ?: return null
        val info = content["info"]?.jsonObjectOrNull()
        return MessageContent.Sticker(
            body = content["body"]?.stringOrNull().orEmpty(),
            source = content.mediaRef(),
            width = info?.get("w")?.intOrNull(),
            height = info?.get("h")?.intOrNull(),
            mimeType = info?.get("mimetype")?.stringOrNull(),
            sizeBytes = info?.get("size")?.longOrNull(),
        )
    }

    fun packImage(packId: String, shortcode: String, imageJson: JsonObject): Sticker? {
        // An image without a usable source is dropped, giving null.
        val source = imageJson.mediaRef() ?: return null
        val info = imageJson["info"]?.jsonObjectOrNull()
        return Sticker(
            packId = packId,
            shortcode = shortcode,
            body = imageJson["body"]?.stringOrNull()?.takeIf { !it.isBlank() } ?: shortcode,
            source = source,
            width = info?.get("w")?.intOrNull(),
            height = info?.get("h")?.intOrNull(),
            mimeType = info?.get("mimetype")?.stringOrNull(),
            sizeBytes = info?.get("size")?.longOrNull(),
        )
    }

    /** A plain `url` source in our own shape. */
    fun unencryptedSource(mxcUri: String): MediaRef = MediaRef(
        mxcUri = mxcUri,
        sourceJson = buildJsonObject { put("url", mxcUri) }.toString(),
    )

    private val lenient = Json { ignoreUnknownKeys = true }

    /**
     * Catches both malformed text and a root that is not an object.
     */
    internal fun String.asJsonObject(): JsonObject? =
        runCatching { lenient.parseToJsonElement(this).jsonObject }.getOrNull()

    private fun info(sticker: Sticker): JsonObject? = buildJsonObject {
        sticker.width?.let { put("w", it) }
        sticker.height?.let { put("h", it) }
        sticker.mimeType?.let { put("mimetype", it) }
        sticker.sizeBytes?.let { put("size", it) }
    }.takeIf { it.isNotEmpty() }

    /** The encrypted `file` object when the source has one, otherwise the plain `url`. */
    private fun mediaEntry(source: MediaRef): Pair<String, JsonElement> {
        // Source JSON that cannot be parsed falls back to the plain mxc URI.
        val content = source.sourceJson.asJsonObject() ?: return "url" to JsonPrimitive(source.mxcUri)
        // An encrypted "file" object wins over the plain URI when both are present.
        content["file"]?.jsonObjectOrNull()
            ?.let { return "file" to it }
        return "url" to JsonPrimitive(source.mxcUri)
    }
}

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
