/*
 * Holds one app id and push key, serialized with appId under the key "app_id".
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ProbeDevice(
    @SerialName("app_id") val appId: String,
    val pushkey: String,
)
