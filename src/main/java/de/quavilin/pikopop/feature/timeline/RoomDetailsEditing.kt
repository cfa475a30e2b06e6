package de.quavilin.pikopop.feature.timeline

/** What to show when the details could not be read at all. */
private const val DETAILS_NOT_READ = "Die Rauminfo konnte nicht geladen werden"

/**
 * Carry the standing favourite state onto a freshly loaded [RoomDetailsUiState].
 *
 * When [standing] is not a ready state, the fresh state is returned unchanged.
 */
internal fun RoomDetailsUiState.Ready.keepingFavourite(standing: RoomDetailsUiState): RoomDetailsUiState.Ready {
    val remembered = standing as? RoomDetailsUiState.Ready ?: return this
    // Only the favourite fields carry over; details, drafts and save state all come from the fresh
    // load.
    return copy(favouriteWanted = remembered.favouriteWanted, favouriteSaving = remembered.favouriteSaving)
}
