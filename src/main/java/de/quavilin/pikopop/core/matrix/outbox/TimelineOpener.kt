package de.quavilin.pikopop.core.matrix.outbox

import de.quavilin.pikopop.core.matrix.RoomTimeline

/**
 * Öffnet die Timeline eines Raums.
 */
fun interface TimelineOpener {
    /**
     * A failure comes back as a failed Result for the caller to inspect.
     */
    suspend fun open(roomId: String): Result<RoomTimeline>
}
