/*
 * open sets an empty gallery state and opens the media timeline in a coroutine, and follow then
 * copies each event batch into newest-first tiles. nearEnd and retry both go through paginate,
 * which marks loading and maps the backward-paging result to a pagination state. close bumps a
 * generation counter so that a pending open discards its result, then cancels following and clears
 * the gallery. Every gallery change goes through update, which ignores changes once the gallery is
 * null.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomMediaTimeline
import de.quavilin.pikopop.core.matrix.TimelineRepository
import de.quavilin.pikopop.core.matrix.model.BackPagination
import de.quavilin.pikopop.core.matrix.model.PaginationState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Opens, follows and pages the room's media overview held in the timeline state. */
internal class MediaGalleryBrowsing(
    private val roomId: String,
    private val repository: TimelineRepository,
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
) {
    private var timeline: RoomMediaTimeline? = null
    private var following: Job? = null
    /**
     * Incremented by each open and close, so a pending open installs its timeline only if the
     * counter still equals the value it captured.
     */
    private var generation = 0L

    fun open() {
        // A non-null gallery means the gallery is already open or opening, so repeated calls start
        // no second timeline.
        if (states.value.gallery != null) return
        val wanted = ++generation
        states.update { it.copy(gallery = MediaGalleryUiState()) }
        scope.launch {
            val result = repository.openMediaTimeline(roomId)
            // The gallery was closed or reopened while this one was still opening.
            if (wanted != generation) {
                // The stale timeline that opened successfully is closed here, because nothing else
                // holds a reference to it.
                result.onSuccess { it.close() }
                return@launch
            }
            result.onSuccess {
                timeline = it
                follow(it)
            }
            result.onFailure { error ->
                update { gallery ->
                    gallery.copy(openFailure = error.message ?: "Die Medienübersicht konnte nicht geöffnet werden")
                }
            }
        }
    }

    private fun follow(media: RoomMediaTimeline) {
        following =
            scope.launch {
                // If the event stream fails, following stops and the gallery shows the failure
                // in place of its tiles.
                runCatching {
                    media.events().collect { items ->
                        update { gallery ->
                            gallery.copy(
                                tiles = MediaGalleryTile.newestFirst(items),
                                loaded = true,
                            )
                        }
                    }
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    update { gallery ->
                        gallery.copy(openFailure = error.message ?: "Die Medienübersicht konnte nicht geladen werden")
                    }
                }
            }
    }

    fun nearEnd() {
        val gallery = states.value.gallery
        // The comparison with true also covers a null gallery, in which case nothing is paged.
        if (gallery?.canPaginate == true) paginate()
    }

    fun retry() {
        if (states.value.gallery?.paginationError == null) return
        paginate()
    }

    private fun paginate() {
        // Without an opened timeline, whether it is still opening or failed to open, paging does
        // nothing and the state is not set to loading.
        val media = timeline ?: return
        update { it.copy(pagination = PaginationState.LoadingMore) }
        scope.launch {
            val result = media.paginateBackwards()
            // If close or a new open replaced the timeline while the request ran, the result is
            // dropped.
            if (timeline != media) return@launch
            update { gallery ->
                gallery.copy(
                    pagination =
                        result.fold(
                            onSuccess = { backPagination ->
                                if (backPagination == BackPagination.START_REACHED) {
                                    // START_REACHED maps to EndReached, and any other backward
                                    // result returns the state to Idle.
                                    PaginationState.EndReached
                                } else {
                                    PaginationState.Idle
                                }
                            },
                            onFailure = {
                                PaginationState.Failed(it.message ?: "Ältere Medien konnten nicht geladen werden")
                            },
                        ),
                )
            }
        }
    }

    fun close() {
        generation += 1
        // The collector is cancelled before the timeline is closed and the gallery cleared.
        following?.cancel()
        following = null
        timeline?.close()
        timeline = null
        states.update { it.copy(gallery = null) }
    }

    /**
     * Changes apply only while a gallery exists, so results that arrive after close leave the
     * state untouched.
     */
    private fun update(change: (MediaGalleryUiState) -> MediaGalleryUiState) {
        states.update { state ->
            state.gallery?.let { state.copy(gallery = change(it)) } ?: state
        }
    }
}
