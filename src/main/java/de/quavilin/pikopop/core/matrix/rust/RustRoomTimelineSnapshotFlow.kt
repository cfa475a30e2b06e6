/*
 * A flow adapter. Each call to collect starts a new collection of the source flow, and every list
 * is routed through RustRoomTimelineSnapshotCollector, which emits one snapshot per list.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.TimelineSnapshot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Bildet jede Rohliste des Quell-Flows auf einen [TimelineSnapshot] ab. */
internal class RustRoomTimelineSnapshotFlow(
    private val flow: Flow<List<RawTimelineItem>>,
    private val timeline: RustRoomTimeline,
) : Flow<TimelineSnapshot> {
    override suspend fun collect(collector: FlowCollector<TimelineSnapshot>) =
        flow.collect(RustRoomTimelineSnapshotCollector(collector, timeline))
}
