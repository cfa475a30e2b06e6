package de.quavilin.pikopop.core.matrix.push

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The push-gateway question over HTTP. Only URLs with the Matrix notify path are asked;
 * every failure to ask ends as [ProbeAnswer.Unreachable].
 */
class HttpPushGatewayProbe(
    private val httpClient: OkHttpClient,
) : PushGatewayProbe {
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun send(gatewayUrl: String, pushkey: String, eventId: String): ProbeAnswer =
        withContext(Dispatchers.IO) {
            // The path must match exactly, so a trailing slash or any other path is refused before
            // anything is sent.
            val url = gatewayUrl.toHttpUrlOrNull()
                ?.takeIf { it.encodedPath == "/_matrix/push/v1/notify" }
                ?: return@withContext ProbeAnswer.Unreachable("Der Push-Server konnte nicht gefragt werden")
            val body = json.encodeToString(
                ProbeRequest.serializer(),
                ProbeRequest(
                    notification = ProbeNotification(
                        eventId = eventId,
                        // The probe names a room that does not exist.
                        roomId = "!pikopop-probe:invalid",
                        devices = listOf(ProbeDevice("de.quavilin.pikopop", pushkey)),
                    ),
                ),
            )
            // Connection and I/O errors from the call end as Unreachable.
            runCatching {
                val request = Request.Builder().url(url).post(body.toRequestBody(PROBE_JSON)).build()
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // Any non-2xx status is reported with its code, e.g. "(404)", and the body
                        // is not read.
                        return@use ProbeAnswer.Unreachable(
                            "Der Push-Server konnte nicht gefragt werden (${response.code})",
                        )
                    }
                    // A 200 only says the question was heard; the reply says whether the
                    // pushkey is rejected. An unreadable reply counts as accepted.
                    val verdict = runCatching {
                        // A missing body throws here and, like malformed JSON, ends as accepted.
                        json.decodeFromString(ProbeVerdict.serializer(), response.body!!.string())
                    }.getOrNull()
                    // Rejected only if this exact pushkey is listed; an absent list or only other
                    // keys mean accepted.
                    if (verdict?.rejected?.contains(pushkey) == true) ProbeAnswer.Rejected
                    else ProbeAnswer.Accepted
                }
            }.getOrElse { ProbeAnswer.Unreachable("Der Push-Server konnte nicht gefragt werden") }
        }

    private companion object {
        val PROBE_JSON = "application/json; charset=utf-8".toMediaType()
    }
}
