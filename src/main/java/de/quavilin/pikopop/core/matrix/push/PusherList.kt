package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RegisteredPusher
import kotlinx.serialization.json.Json

/**
 * Reads a homeserver's list of the signed-in account's pushers.
 *
 * Pure, and it never throws.
 */
internal object PusherList {

    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * The registered pushers in [body], or null when the body isn't a usable reply.
     * Individual entries missing the fields that identify a pusher are skipped rather than
     * failing the whole list.
     */
    fun parse(body: String): List<RegisteredPusher>? = try {
        // Any decoding failure rejects the whole reply through the catch below. Only bad
        // individual entries are skipped.
        json.decodeFromString(WirePusherList.serializer(), body)
            .pushers
            .mapNotNull { wire ->
                val appId = wire.appId
                val pushkey = wire.pushkey
                // Entries without appId or pushkey are dropped. gatewayUrl stays null when data or
                // its url is absent.
                if (appId != null && pushkey != null) {
                    RegisteredPusher(
                        appId = appId,
                        pushkey = pushkey,
                        gatewayUrl = wire.data?.url,
                    )
                } else {
                    null
                }
            }
    } catch (_: Throwable) {
        // Null means an unusable reply, which callers can tell apart from an empty pusher list.
        null
    }
}
