package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.push.RoomChannel

/**
 * Receives the room channels to publish.
 */
interface RoomChannelSink {
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun publish(channels: List<RoomChannel>)

    /**
     * Removes all published room channels.
     */
    fun removeAll()
}
