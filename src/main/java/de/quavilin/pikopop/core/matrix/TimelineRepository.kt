package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue

/** Opens room timelines, both for messages and for media-only views. */
interface TimelineRepository {
  val sendQueue: SendQueue

  suspend fun openMediaTimeline(roomId: String): Result<RoomMediaTimeline>

  suspend fun openTimeline(roomId: String): Result<RoomTimeline>
}
