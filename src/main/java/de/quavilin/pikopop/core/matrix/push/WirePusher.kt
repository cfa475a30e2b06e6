/*
 * Serializable pusher record whose fields all default to null, so a missing JSON key decodes as
 * null.
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class WirePusher(
    @SerialName("app_id") val appId: String? = null,
    val pushkey: String? = null,
    val data: WirePusherData? = null,
)
