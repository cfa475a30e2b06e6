/*
 * Fetches the account's registered pushers from the homeserver on the IO dispatcher and parses
 * them, throwing instead of returning partial results.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RegisteredPusher
import de.quavilin.pikopop.core.matrix.push.PusherList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HTTP-Client für die Pusher-API des Matrix-Client-Servers.
 */
internal class MatrixPusherApi(private val clientApi: ClientApi) {

  /** Liest die registrierten Zustellwege (GET _matrix/client/v3/pushers). */
  suspend fun list(homeserverUrl: String, accessToken: String): List<RegisteredPusher> =
    withContext(Dispatchers.IO) {
      val url = clientApiUrl(homeserverUrl, "_matrix/client/v3/pushers")
      clientApi.send(accessToken, { token -> clientApiRequest(url, token).build() }) { response ->
        if (!response.isSuccessful) {
          // A non-success status throws IllegalStateException, with the code appended to the
          // message; for example, 401 yields the message followed by "(401)".
          error("$PUSHERS_UNREADABLE (${response.code})")
        }
        // An unparseable body also throws, but the message has no status code.
        PusherList.parse(response.body.string()) ?: error(PUSHERS_UNREADABLE)
      }
    }
}
