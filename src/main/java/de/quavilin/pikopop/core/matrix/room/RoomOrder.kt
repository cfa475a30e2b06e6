package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/** Ordnet die Raumliste nach dem Nutzerfavoriten und danach nach letzter Aktivität. */
internal object RoomOrder {
    private val favouriteFirst = compareByDescending<RoomSummary> { it.isFavourite }

    /**
     * Favourites come first, and within each group the most recent activity comes first.
     */
    private val favouritesFirstThenNewest =
        favouriteFirst.thenByDescending { it.lastActivityAtMillis }

    /**
     * sortedWith is stable, so rooms with equal keys keep their input order.
     */
    fun ordered(rooms: List<RoomSummary>): List<RoomSummary> = rooms.sortedWith(favouritesFirstThenNewest)
}
