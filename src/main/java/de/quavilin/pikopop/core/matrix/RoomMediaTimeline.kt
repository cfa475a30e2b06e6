package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.BackPagination
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import kotlinx.coroutines.flow.Flow

/** A room timeline subscription that can also page history. */
interface RoomMediaTimeline {
    val roomId: String

    /** Derived Piko models as a stream. */
    fun events(): Flow<List<TimelineEvent>>

    /** Pulls older history. */
    suspend fun paginateBackwards(): Result<BackPagination>

    /**
     * Ends this subscription; the owner calls it once the timeline is no longer needed.
     */
    fun close()
}
