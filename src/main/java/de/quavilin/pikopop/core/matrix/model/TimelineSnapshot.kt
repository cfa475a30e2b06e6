package de.quavilin.pikopop.core.matrix.model

/**
 * Everything the UI needs to render one room, delivered as a single value.
 */
data class TimelineSnapshot(
    val items: List<TimelineItem>,
    /** True once the timeline has been loaded into [items]. */
    val loaded: Boolean,
    val pagination: PaginationState = PaginationState.Idle,
) {
    /** Only the [TimelineItem.Message] entries of [items]. */
    val messages: List<TimelineItem.Message> get() = items.filterIsInstance<TimelineItem.Message>()

    /**
     * Loading has no items and loaded false, so it differs from a loaded but empty timeline;
     * pagination stays Idle.
     */
    companion object {
        /** A snapshot before anything has loaded. */
        val Loading = TimelineSnapshot(items = emptyList(), loaded = false)
    }
}
