package de.quavilin.pikopop.core.matrix.crypto

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Parses raw `GET /devices` and `POST /keys/query` response bodies. */
object DeviceApiParsing {
    private val json = Json { ignoreUnknownKeys = true }

    // ── /devices
    /** `GET /devices` raw body → the registered-device list. Tolerant of missing/blank/null fields (a server device may carry no `display_name`). */
    fun devices(body: String): List<ServerDevice> {
        val array = json.parseToJsonElement(body).jsonObject["devices"] ?: return emptyList()
        return array.jsonArrayOrEmpty().mapNotNull { device ->
            val obj = device.jsonObject
            val deviceId = obj["device_id"]?.jsonPrimitive?.contentOrNull() ?: return@mapNotNull null
            ServerDevice(
                deviceId,
                obj["display_name"]?.jsonPrimitive?.contentOrNull(),
                obj["last_seen_ts"]?.jsonPrimitive?.longOrNull,
            )
        }
    }

    // ── /keys/query → cross-signing snapshot
    /**
     * `POST /keys/query` raw body → the cross-signing snapshot for [userId].
     *
     * Extracts the own self-signing key ids (`self_signing_keys[me]`) and, per own device
     * (`device_keys[me][deviceid]`), the signature key ids under `signatures.[me]`. A missing branch
     * yields empty sets.
     */
    fun crossSigning(body: String, userId: String): CrossSigningSnapshot {
        val root = json.parseToJsonElement(body).jsonObject
        // self_signing_keys: { <user>: { keys: { <keyid>: <base64> } , usage:["self_signing"], ... } }
        val selfSigningIds: Set<String> =
            root["self_signing_keys"]?.jsonObject?.get(userId)?.jsonObject?.get("keys")?.jsonObject
                ?.keys?.toSet().orEmpty()
        // device_keys: { <user>: { <deviceid>: { signatures: { <user>: { <keyid>: <sig> } }, ... } } }
        val deviceKeys: JsonObject = root["device_keys"]?.jsonObject?.get(userId)?.jsonObject ?: JsonObject(emptyMap())
        val deviceSigs: Map<String, Set<String>> = buildMap {
            for ((deviceId, entry) in deviceKeys) {
                put(deviceId, entry.jsonObject.signatureKeyIdsOf(userId))
            }
        }
        return CrossSigningSnapshot(selfSigningKeyIds = selfSigningIds, deviceSignatureKeyIds = deviceSigs)
    }

    // signatures: { <user>: { <keyid>: <sig> } } → the key ids signed by [userId]
    private fun JsonObject.signatureKeyIdsOf(userId: String): Set<String> =
        this["signatures"]?.jsonObject?.get(userId)?.jsonObject?.keys?.toSet().orEmpty()
}

// Defensive coercions, kept out of the parsers' readable path.
private fun JsonElement.jsonArrayOrEmpty(): List<JsonElement> = (this as? JsonArray)?.toList().orEmpty()
private fun JsonPrimitive.contentOrNull(): String? = content.takeIf { it.isNotBlank() && it != "null" }
