package de.quavilin.pikopop.core.matrix.model

/**
 * Backward-pagination state of a timeline. [Idle]: there may be more scrollback.
 * [LoadingMore]: a backward load is in flight. [EndReached]: the start of the timeline was
 * reached. [Failed]: the last load failed, with [Failed.reason].
 */
sealed interface PaginationState {
    data object Idle : PaginationState
    data object LoadingMore : PaginationState
    /**
     * Once the timeline start is reached, further backward loads have nothing to fetch.
     */
    data object EndReached : PaginationState
    data class Failed(val reason: String) : PaginationState
}
