package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.PaginationState
import java.time.Instant
import java.time.ZoneId

/**
 * Everything the grid shows, decoupled from the transport.
 */
data class MediaGalleryUiState(
    val tiles: List<MediaGalleryTile> = emptyList(),
    val loaded: Boolean = false,
    val pagination: PaginationState = PaginationState.Idle,
    /** Opening did not work; the reason, if so. */
    val openFailure: String? = null,
) {
    /**
     * These flags are derived from pagination alone, so they can never contradict each other.
     */
    val startReached: Boolean get() = pagination is PaginationState.EndReached
    val isPaginating: Boolean get() = pagination is PaginationState.LoadingMore
    val paginationError: String? get() = (pagination as? PaginationState.Failed)?.reason

    /**
     * Whether requesting another page is allowed at all: only once opened, without an
     * open failure and while pagination is idle.
     */
    val canPaginate: Boolean get() = loaded && openFailure == null && pagination is PaginationState.Idle

    /**
     * What the content area is showing instead of the grid, if anything at all. Only pure
     * decision logic: the composable merely has to show the result.
     */
    val placeholder: MediaGalleryPlaceholder?
        get() = when {
            // The order matters. A failure outranks everything else, and before loading an empty
            // tile list means nothing yet, so Loading wins.
            openFailure != null -> MediaGalleryPlaceholder.Failed(openFailure)
            !loaded -> MediaGalleryPlaceholder.Loading
            // Any tile at all shows the grid, whatever the pagination state.
            tiles.isNotEmpty() -> null
            // Nothing older left to load and still no media.
            startReached -> MediaGalleryPlaceholder.Empty
            // Loading older media failed.
            paginationError != null -> null
            else -> MediaGalleryPlaceholder.Loading
        }

    /**
     * Groups the tiles into month sections, in tile order.
     *
     * The month of a tile depends on the given time zone.
     */
    fun sections(zone: ZoneId): List<MediaGallerySection> =
        tiles
            .groupBy { tile ->
                val time = Instant.ofEpochMilli(tile.timestampMillis).atZone(zone)
                // groupBy keeps first-seen order, so newest-first tiles give the newest month
                // first. A tile at 1970-01-31T23:30Z is "Januar 1970" in UTC but "Februar 1970" in
                // Europe/Berlin.
                MediaGalleryTexts.month(time.monthValue, time.year)
            }
            .map { (label, tiles) -> MediaGallerySection(label, tiles) }
}
