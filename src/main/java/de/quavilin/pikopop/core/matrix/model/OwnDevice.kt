/*
 * Describes one account device and derives a display label from its fields.
 */
package de.quavilin.pikopop.core.matrix.model

/** One of the account's devices. */
data class OwnDevice(
    val deviceId: String,
    val displayName: String?,
    val lastSeenAtMillis: Long?,
    val isThisDevice: Boolean,
    val trust: DeviceTrustState,
) {
    /**
     * Null, empty or whitespace-only names fall back to deviceId.
     */
    val label: String get() = displayName?.takeIf { it.isNotBlank() } ?: deviceId
}
