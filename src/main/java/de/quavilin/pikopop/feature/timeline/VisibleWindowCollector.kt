package de.quavilin.pikopop.feature.timeline

import kotlinx.coroutines.flow.FlowCollector

/** Meldet Lese-Fortschritt nach oben und bittet bei Bedarf um älteren Verlauf. */
internal class VisibleWindowCollector(
    private val callbacks: TimelineCallbacks,
) : FlowCollector<VisibleWindow> {
    override suspend fun emit(window: VisibleWindow) {
        // An empty window reports nothing, not even reading progress.
        if (window.itemCount == 0) return
        if (window.atNewest) callbacks.onNewestVisible() else callbacks.onScrolledAwayFromNewest()
        // Higher indices are older, so with 20 items, index 18 or 19 asks for history on every
        // emission.
        if (window.topmostIndex >= window.itemCount - 2) {
            callbacks.onReachedTop()
        }
    }
}
