/*
 * Starts, feeds and stops one's own live-location sharing per room, and streams the room's active
 * shares.
 */
package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import kotlinx.coroutines.flow.Flow

interface LiveLocationRepository {

    suspend fun startLiveLocation(roomId: String, durationMillis: Long): Result<String>

    suspend fun stopLiveLocation(roomId: String): Result<Unit>

    suspend fun sendLiveLocation(roomId: String, point: GeoPoint): Result<Unit>

    /**
     * Wraps the permission answer in Result, so a failed check stays distinct from a plain false.
     */
    suspend fun liveLocationAllowed(roomId: String): Result<Boolean>

    /** All active shares in [roomId]. */
    fun observeLiveLocations(roomId: String): Flow<List<LiveLocationShare>>
}
