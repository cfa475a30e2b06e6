package de.quavilin.pikopop.core.matrix.push

/** Ermittelt das Gateway zu einer Endpoint-URL. */
interface PushGatewayLookup {
    /**
     * Resolves the gateway for endpointUrl; suspending, so call from a coroutine.
     */
    suspend fun lookup(endpointUrl: String): GatewayLookup
}
