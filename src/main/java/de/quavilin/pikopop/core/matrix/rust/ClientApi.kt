package de.quavilin.pikopop.core.matrix.rust

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** Zeichen, die ein Pfadsegment unkodiert enthalten darf, *RFC 3986*. */
private const val UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

/** Medientyp der JSON-Körper, die an die Client-API geschickt werden. */
internal val CLIENT_API_JSON = "application/json; charset=utf-8".toMediaType()

/**
 * Schickt Aufrufe an die Client-API des Homeservers über OkHttp und versucht es nach einem
 * abgelehnten Zugriffstoken genau einmal mit einem erneuerten.
 */
class ClientApi(
    private val httpClient: OkHttpClient,
    private val refresher: AccessTokenRefresher,
) {
    /**
     * Schickt einen Auftrag an die Client-API.
     *
     * @param accessToken das Token für den ersten Versuch
     * @param request baut für ein jedes Token seinen Auftrag neu, wie beim zweiten Versuch hinter
     *   einer Erneuerung geschehen
     * @param callTimeoutMillis Obergrenze für die Dauer des Aufrufs in Millisekunden; ohne sie
     *   gelten die Zeitgrenzen des [OkHttpClient]
     * @param read liest die Antwort
     *
     * @return was [read] aus der Antwort gelesen hat
     */
    suspend fun <T> send(
        accessToken: String,
        request: (accessToken: String) -> Request,
        callTimeoutMillis: Long? = null,
        read: (Response) -> T,
    ): T {
        // Errors from execute itself, such as an IOException, are not caught here. They propagate
        // from attempt and never lead to a refresh.
        val answer = attempt(request(accessToken), callTimeoutMillis, read)
        if (!answer.tokenRejected) return answer.value.getOrThrow()

        //  Nur ein einziger weiterer Versuch mit dem erneuerten Token; ließ es sich nicht
        //  erneuern, gilt das Ergebnis des ersten Versuchs
        val freshToken = refresher.refreshedAfter(accessToken) ?: return answer.value.getOrThrow()
        // The second answer is taken as it is, even if the token is rejected again. request must
        // build a new Request around the fresh token.
        return attempt(request(freshToken), callTimeoutMillis, read).value.getOrThrow()
    }

    private suspend fun <T> attempt(
        request: Request,
        callTimeoutMillis: Long?,
        read: (Response) -> T,
    ): Answer<T> = withContext(Dispatchers.IO) {
        val call = httpClient.newCall(request).apply {
            // The timeout applies to this call only.
            callTimeoutMillis?.let { timeout().timeout(it, TimeUnit.MILLISECONDS) }
        }
        //  Als abgelehnt gilt das Token nur bei 401 mit dem errcode M_UNKNOWN_TOKEN
        call.execute().use { answer ->
            val tokenRejected = answer.code == 401 &&
                answer.peekBody(ERROR_PEEK_BYTES).string().isUnknownToken()
            // The first 4096 bytes are peeked before read runs, so read still gets the whole body.
            // A body that is longer than that or is not JSON fails to parse, and the token then
            // counts as not rejected. Failures of read are kept, not thrown, so a rejected token
            // is still retried.
            Answer(runCatching { read(answer) }, tokenRejected)
        }
    }

    private fun String.isUnknownToken(): Boolean =
        runCatching {
            (Json.parseToJsonElement(this).jsonObject["errcode"] as? JsonPrimitive)?.content == UNKNOWN_TOKEN
        }.getOrDefault(false)

    /** Ergebnis eines Versuchs und ob der Server dabei das Token abgelehnt hat. */
    private class Answer<T>(
        /** [Result] statt gleich geworfen, damit erst über eine Erneuerung entschieden werden kann. */
        val value: Result<T>,
        val tokenRejected: Boolean,
    )

}

/** errcode, mit dem der Server ein ungültiges Zugriffstoken meldet. */
private const val UNKNOWN_TOKEN = "M_UNKNOWN_TOKEN"

/** Wie viele Bytes des Antwortkörpers nach dem errcode durchsucht werden. */
private const val ERROR_PEEK_BYTES = 4096L


/** Kodiert ein Pfadsegment nach *RFC 3986*. */
private fun String.percentEncoded(): String = toByteArray(Charsets.UTF_8).joinToString("") { byte ->
    val char = byte.toInt().toChar()
    // Non-ASCII bytes turn negative and so fall outside UNRESERVED. Formatting a Byte as hex
    // yields its unsigned value, e.g. "@u:x" becomes "%40u%3Ax" and "ü" becomes "%C3%BC".
    when (char) {
        in UNRESERVED -> char.toString()
        else -> "%%%02X".format(byte)
    }
}

/**
 * Baut die Adresse eines Client-API-Aufrufs am [homeserverUrl].
 *
 * @param segments werden einzeln kodiert an [path] angehängt
 */
fun clientApiUrl(
    homeserverUrl: String,
    path: String,
    vararg segments: String,
): HttpUrl = homeserverUrl.trimEnd('/')
    .toHttpUrl()
    .newBuilder()
    .addPathSegments(path)
    .apply { segments.forEach { addEncodedPathSegment(it.percentEncoded()) } }
    .build()

/** Führt den Zugriffsschlüssel als Bearer-Token mit an. */
fun clientApiRequest(url: HttpUrl, accessToken: String): Request.Builder =
    Request.Builder()
        .url(url)
        .header("Authorization", "Bearer $accessToken")
