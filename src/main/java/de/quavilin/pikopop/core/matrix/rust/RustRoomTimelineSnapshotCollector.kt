/*
 * Forwards each raw item list as a TimelineSnapshot built by the timeline's toSnapshot.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.TimelineSnapshot

import kotlinx.coroutines.flow.FlowCollector

internal class RustRoomTimelineSnapshotCollector<T>(
    private val collector: FlowCollector<TimelineSnapshot>,
    private val timeline: RustRoomTimeline,
) : FlowCollector<T> {
    /**
     * T is erased, so this cast assumes that the source emits only raw item lists.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        collector.emit(with(timeline) { (value as List<RawTimelineItem>).toSnapshot() })
    }
}
