/*
 * A device id with optional display name and last-seen millis.
 */
package de.quavilin.pikopop.core.matrix.crypto

data class ServerDevice(val deviceId: String, val displayName: String?, val lastSeenAtMillis: Long?)
