/*
 * Builds private-room creation parameters from a NewRoom request and returns the string result of
 * the client's createRoom call.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.NewRoom

import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.CreateRoomParameters
import org.matrix.rustcomponents.sdk.RoomPreset
import org.matrix.rustcomponents.sdk.RoomVisibility

/** Creates private rooms on a live client. */
class RustRoomFactory(private val client: Client) {
    /**
     * Direct rooms use the trusted private chat preset and others the plain private chat preset;
     * visibility is private either way.
     */
    suspend fun create(request: NewRoom): String = client.createRoom(
        CreateRoomParameters(
            name = request.name,
            topic = request.topic,
            isEncrypted = request.encrypted,
            isDirect = request.direct,
            visibility = RoomVisibility.Private,
            preset = if (request.direct) RoomPreset.TRUSTED_PRIVATE_CHAT else RoomPreset.PRIVATE_CHAT,
            invite = request.invite,
        ),
    )
}
