/*
 * Serializable wrapper for a list of WirePusher entries; the pushers field has no default, so it
 * must be present.
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.Serializable

@Serializable
internal data class WirePusherList(
    val pushers: List<WirePusher>,
)
