/*
 * Sends a location event. require rejects a point that GeoUri does not accept with
 * IllegalArgumentException before anything reaches the timeline. Both the text body and the geo
 * URI are built from the same point.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.OutgoingLocation
import de.quavilin.pikopop.core.matrix.room.GeoUri
import de.quavilin.pikopop.core.matrix.room.LocationContentMapping

import org.matrix.rustcomponents.sdk.AssetType

/** Sendet einen Standort; der `body` kommt aus `room/LocationContentMapping`. */
internal suspend fun RustRoomTimeline.sendLocationEvent(location: OutgoingLocation) {
    require(GeoUri.isValid(location.point)) { "Dieser Standort liegt nicht auf der Erde" }
    timeline.sendLocation(
        LocationContentMapping.body(location.point, location.description),
        GeoUri.of(location.point),
        location.description,
        null,
        AssetType.SENDER,
        null,
    )
}
