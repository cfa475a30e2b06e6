package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reading the gateway's word: the answer declares a Matrix gateway when its
 * "unifiedpush" object names "matrix" as its gateway. Anything unreadable
 * counts as no.
 */
object GatewayAnswer {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Non-JSON, a non-object body or "unifiedpush", or a non-primitive gateway throws and counts
     * as false; a missing key also gives false.
     */
    fun declaresMatrixGateway(body: String): Boolean =
        runCatching {
            val device = json.parseToJsonElement(body).jsonObject["unifiedpush"]?.jsonObject
            device?.get("gateway")?.jsonPrimitive?.content == "matrix"
        }.getOrDefault(false)
}
