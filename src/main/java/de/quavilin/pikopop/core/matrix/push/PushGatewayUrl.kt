package de.quavilin.pikopop.core.matrix.push

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Leitet die Notify-URL des Gateways aus der Endpoint-URL ab: gleiche Origin,
 * fester Pfad, ohne Query und Fragment. `null`, wenn die Endpoint-URL nicht
 * parsebar ist.
 */
object PushGatewayUrl {
    /**
     * Returns null instead of throwing on an unparsable URL.
     */
    fun notifyUrlFor(endpointUrl: String): String? {
        return notifyUrlFor(endpointUrl.toHttpUrlOrNull() ?: return null)
    }

    internal fun notifyUrlFor(endpoint: HttpUrl): String =
        endpoint.newBuilder()
            .encodedPath(MATRIX_PUSH_PATH)
            .query(null)
            .fragment(null)
            .build()
            .toString()
}
