/*
 * Parses the endpoint, fetches the notify URL that PushGatewayUrl derives from it on the IO
 * dispatcher, and turns the reply into one GatewayLookup outcome through GatewayAnswer.
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Asks the push server at the endpoint's host whether it is a Matrix gateway. See [PushGatewayUrl]. */
class HttpPushGatewayLookup(
    private val httpClient: OkHttpClient,
) : PushGatewayLookup {
    override suspend fun lookup(endpointUrl: String): GatewayLookup =
        withContext(Dispatchers.IO) {
            // An endpoint that cannot be parsed gives Unknown without any request being made.
            val url = endpointUrl.toHttpUrlOrNull()
                ?: return@withContext GatewayLookup.Unknown("Der Push-Server konnte nicht gefragt werden")
            val gateway = PushGatewayUrl.notifyUrlFor(url)
            runCatching {
                // use closes the response on every branch, including when reading the body throws.
                httpClient.newCall(Request.Builder().url(gateway).build()).execute().use { response ->
                    when {
                        // A non-success status counts as Unknown and carries the code; only a
                        // successful reply can decide the answer.
                        !response.isSuccessful ->
                            GatewayLookup.Unknown(
                                "Der Push-Server konnte nicht gefragt werden (${response.code})",
                            )

                        // A success body that cannot be parsed or names no Matrix gateway gives
                        // NotAGateway with the host.
                        GatewayAnswer.declaresMatrixGateway(response.body.string()) ->
                            GatewayLookup.Available(gateway)

                        else -> GatewayLookup.NotAGateway(url.host)
                    }
                }
            }.getOrElse {
                // Any failure while asking ends in the same message.
                GatewayLookup.Unknown("Der Push-Server konnte nicht gefragt werden")
            }
        }
}
