package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.TimelineItem

// Banner fuer laufende Live-Standorte, abgeleitet aus dem Timeline-Zustand
// (state.liveShares und die Live-Standort-Meldungen in state.messages).
object LiveLocationBanners {

    /**
     * Laufende Live-Standorte der Anderen, die in der Zeitleiste nicht schon als
     * beendet erscheinen, sortiert nach Startzeit und beaconId.
     */
    fun foreign(state: TimelineUiState, nowMillis: Long): List<ForeignLiveLocation> {
        // Without the own user id, own shares can't be excluded, so no banners are shown at all.
        val ownId = state.ownUserId ?: return emptyList()
        return state.liveShares.values
            .filter { share ->
                share.userId != ownId
                    && share.isLiveAt(nowMillis)
                    && !endedInTimeline(state, share, nowMillis)
            }
            .sortedWith(compareBy({ it.startedAtMillis }, { it.beaconId }))
            .map { ForeignLiveLocation(it.beaconId, nameOf(state, it)) }
    }

    /**
     * Wohin ein Tap auf ein Banner fuehrt: zur letzten Zeile mit diesem Beacon,
     * sonst zur letzten bekannten Position in der Karte, sonst nirgendwohin.
     */
    fun target(state: TimelineUiState, beaconId: String): LiveLocationBannerTarget {
        // indexOfLast picks the newest visible row that belongs to this beacon.
        val itemIndex = state.visibleItems.indexOfLast { item -> liveShareEvent(item, state)?.beaconId == beaconId }
        if (itemIndex >= 0) {
            // The row index counts from the newest end, after the pending items. Example: 2
            // pending and 10 visible, match at index 7 gives 2 + (9 - 7) = 4.
            return LiveLocationBannerTarget.Row(
                state.pendingItems.size + (state.visibleItems.lastIndex - itemIndex)
            )
        }
        // A beacon that is in neither the visible rows nor liveShares has no target.
        val share = state.liveShares[beaconId] ?: return LiveLocationBannerTarget.NoPosition
        val point = share.lastLocation?.point
        return if (point != null) {
            LiveLocationBannerTarget.Maps(point, nameOf(state, share))
        } else {
            LiveLocationBannerTarget.NoPosition
        }
    }

    /** Ob die Zeitleiste diesen Live-Standort schon als beendet zeigt. */
    private fun endedInTimeline(state: TimelineUiState, share: LiveLocationShare, nowMillis: Long): Boolean =
        state.messages.any { message ->
            val content = message.event.content
            // The share counts as ended once any LiveLocation message with the same beacon is no
            // longer live, even if the share itself still reports live.
            content is MessageContent.LiveLocation
                && state.liveShareFor(message.event)?.beaconId == share.beaconId
                && !content.isLiveAt(nowMillis)
        }

    /**
     * Uses the sender name from the newest message by that user, or the raw user id if they have
     * none.
     */
    private fun nameOf(state: TimelineUiState, share: LiveLocationShare): String =
        state.messages.findLast { it.event.senderId == share.userId }?.event?.senderName
            ?: share.userId

    private fun liveShareEvent(item: TimelineItem, state: TimelineUiState): LiveLocationShare? =
        (item as? TimelineItem.Message)?.let { state.liveShareFor(it.event) }
}
