package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import kotlinx.coroutines.flow.update

/**
 * Mirrors the trust state of the room's members into the timeline state.
 *
 * @param timeline The room whose member trust to observe.
 */
internal suspend fun TimelinePresenter.observeMemberTrust(timeline: RoomTimeline) {
    // Each emission replaces the whole trust value; nothing is merged with the previous one.
    // Suspends until the flow completes.
    timeline.memberTrust()
        .collect { trust -> states.update { it.copy(memberTrust = trust) } }
}
