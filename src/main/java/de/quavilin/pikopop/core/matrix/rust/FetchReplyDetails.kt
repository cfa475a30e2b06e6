/*
 * Asks the room timeline to load details for one event.
 */
package de.quavilin.pikopop.core.matrix.rust

internal suspend fun fetchReplyDetails(roomTimeline: RustRoomTimeline, eventId: String) {
    roomTimeline.timeline.fetchDetailsForEvent(eventId)
}
