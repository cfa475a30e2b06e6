package de.quavilin.pikopop.feature.timeline

/**
 * One request for earlier history, remembered well enough that a pagination
 * that brought back nothing visible can be told apart from one still fetching.
 */
data class OlderEventsRequest(val loadedMessages: Int, val visibleMessages: Int) {
    /** The state this request remembered, paired with the one it now sees. */
    fun outcome(state: TimelineUiState): OlderEventsOutcome = when {
        // Reaching the start of history or a pagination error ends the wait, whatever the counts
        // say.
        state.historyStartReached || state.paginationError != null -> OlderEventsOutcome.Settled
        // Any new visible row settles the request, even while pagination is still running.
        visibleMessageCount(state) > visibleMessages -> OlderEventsOutcome.Settled
        // Only counted while no pagination is running.
        !state.isPaginating && state.messages.size > loadedMessages ->
            OlderEventsOutcome.OnlyHiddenArrived
        else -> OlderEventsOutcome.Pending
    }

    companion object {
        /**
         * Take this snapshot before paginating, since later counts are compared against it.
         */
        fun of(state: TimelineUiState) =
            OlderEventsRequest(state.messages.size, visibleMessageCount(state))
    }
}
