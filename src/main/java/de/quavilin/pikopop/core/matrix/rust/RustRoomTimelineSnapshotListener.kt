package de.quavilin.pikopop.core.matrix.rust

import kotlinx.coroutines.channels.ProducerScope

import org.matrix.rustcomponents.sdk.TimelineDiff
import org.matrix.rustcomponents.sdk.TimelineListener

/**
 * Wendet jede Diff auf den Rohpuffer an und schickt danach eine Kopie
 * der [RawTimelineItem]-Liste in den Kanal.
 */
internal class RustRoomTimelineSnapshotListener(
    private val scope: ProducerScope<List<RawTimelineItem>>,
    private val raw: MutableList<RawTimelineItem>,
    private val timeline: RustRoomTimeline,
) : TimelineListener {
    override fun onUpdate(diff: List<TimelineDiff>) {
        try {
            diff.forEach { raw.apply(it, timeline.mapper) }
            // This sends a copy, so diffs applied to raw later cannot change a list already sent.
            // trySend never suspends and may drop it.
            scope.trySend(raw.toList())
        } catch (_: Throwable) {
            // Fehler beim Anwenden oder Senden werden verworfen.
        }
    }
}
