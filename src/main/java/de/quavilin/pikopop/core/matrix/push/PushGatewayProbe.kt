package de.quavilin.pikopop.core.matrix.push

/** Sendet eine Sonde an ein Gateway. */
interface PushGatewayProbe {
    /**
     * Probes pushkey at gatewayUrl with eventId; suspending, so call from a coroutine.
     */
    suspend fun send(gatewayUrl: String, pushkey: String, eventId: String): ProbeAnswer
}
