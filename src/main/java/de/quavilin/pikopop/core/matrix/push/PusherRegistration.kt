package de.quavilin.pikopop.core.matrix.push

/**
 * The Matrix pusher a connection registers with its homeserver.
 */
data class PusherRegistration(
    val appId: String,
    val pushkey: String,
    val gatewayUrl: String,
    val appDisplayName: String,
    val deviceDisplayName: String,
    val lang: String,
    val format: PusherFormat,
)
