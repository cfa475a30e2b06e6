package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Der `/_matrix/push/v1/notify`-Body für eine Sonde – nur so vollständig wie das Gateway es braucht. */
@Serializable
internal data class ProbeNotification(
    @SerialName("event_id") val eventId: String,
    @SerialName("room_id") val roomId: String,
    val devices: List<ProbeDevice>,
)
