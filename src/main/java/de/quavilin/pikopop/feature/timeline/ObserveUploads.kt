package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import kotlinx.coroutines.flow.update

/**
 * Mirrors the media the room is uploading into the timeline state.
 *
 * @param timeline The room whose uploads to observe.
 */
internal suspend fun TimelinePresenter.observeUploads(timeline: RoomTimeline) {
    // Suspends for as long as the uploads flow emits; update applies each copy atomically, so
    // concurrent writes to other state fields survive.
    timeline.uploads().collect { uploads -> states.update { it.copy(uploads = uploads) } }
}
