/*
 * Serializable holder for an optional url, which stays null when the field is absent.
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.Serializable

@Serializable
internal data class WirePusherData(
    val url: String? = null,
)
