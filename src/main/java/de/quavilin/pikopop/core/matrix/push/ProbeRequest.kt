/*
 * Wraps one probe notification under the JSON key "notification", forming the notify request body.
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.Serializable

@Serializable
internal data class ProbeRequest(val notification: ProbeNotification)
