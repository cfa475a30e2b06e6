/*
 * Sends the point fixed at construction to each live location source it is invoked with.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.GeoPoint

internal class SendLiveLocation(
    private val point: GeoPoint,
) : suspend (LiveLocationSource) -> Unit {

    override suspend fun invoke(source: LiveLocationSource) {
        source.send(point)
    }
}
