package de.quavilin.pikopop.core.matrix.push

/**
 * What a host says when it is asked whether it is a Matrix push gateway.
 */
sealed interface GatewayLookup {
    /** [notifyUrl] is the gateway's notify endpoint. */
    data class Available(
        val notifyUrl: String,
    ) : GatewayLookup

    /**
     * The host answered with success but did not declare a Matrix gateway; [host] names it.
     */
    data class NotAGateway(
        val host: String,
    ) : GatewayLookup

    /** The host could not be asked or did not answer with success; [reason] says so. */
    data class Unknown(
        val reason: String,
    ) : GatewayLookup
}
