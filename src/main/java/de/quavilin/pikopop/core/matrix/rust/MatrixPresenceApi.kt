/*
 * Fetches one user's presence from the Matrix presence endpoint on the IO dispatcher. Every
 * failure path, whether an error status, a transport exception or a parse error, is mapped to
 * PresenceReading.Unknown.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.PresenceReading
import de.quavilin.pikopop.core.matrix.presence.PresenceWire
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MatrixPresenceApi(private val clientApi: ClientApi) {
    /**
     * A user's last-known presence, read over plain HTTP (see [ClientApi]). Never throws:
     * a failed read is [PresenceReading.Unknown].
     */
    suspend fun status(homeserverUrl: String, accessToken: String, userId: String): PresenceReading =
        withContext(Dispatchers.IO) {
            // Catches exceptions from building the URL, from sending and from PresenceWire.read
            // alike.
            runCatching {
                val url =
                    clientApiUrl(
                        homeserverUrl,
                        "_matrix/client/v3/presence",
                        userId,
                        "status",
                    )
                // The value returned by the read lambda is what send returns here, and so it
                // becomes the reading.
                clientApi.send(
                    accessToken,
                    { accessToken -> clientApiRequest(url, accessToken).build() },
                    read = { response ->
                        if (response.isSuccessful) {
                            // The body is read only after a successful status, and PresenceWire
                            // does the parsing.
                            PresenceWire.read(response.body.string())
                        } else {
                            PresenceReading.Unknown // any unsuccessful status
                        }
                    },
                )
            }.getOrDefault(PresenceReading.Unknown)
        }

}
