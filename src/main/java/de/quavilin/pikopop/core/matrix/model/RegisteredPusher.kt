package de.quavilin.pikopop.core.matrix.model

/**
 * A registered pusher.
 *
 * The pushkey is a credential and is redacted in [toString].
 */
public data class RegisteredPusher public constructor(
    public val appId: String,
    public val pushkey: String,
    /** Nullable: a pusher need not have a gateway URL. */
    public val gatewayUrl: String?,
) {
    /**
     * Only pushkey is hidden; a missing gateway prints as the text null.
     */
    override fun toString(): String =
        "RegisteredPusher(appId=$appId, pushkey=REDACTED, gateway=$gatewayUrl)"
}
