/*
 * State of the background-removal option, which counts as applied only when it is both requested
 * and available.
 */
package de.quavilin.pikopop.core.media

data class BackgroundOption(
    val requested: Boolean,
    val available: Boolean,
    val note: String?,
    val pending: Boolean = false,
) {
    val applied: Boolean get() = requested && available
}
