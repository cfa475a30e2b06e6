package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.Client

/** Logs out the client, if there is one; yields null otherwise. */
internal class ClientLogout(
    private val client: Client?,
) {
    /**
     * A null client skips logout and returns null instead of Unit.
     */
    suspend operator fun invoke(): Unit? = client?.logout()
}
