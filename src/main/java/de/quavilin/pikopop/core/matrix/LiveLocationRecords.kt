package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.RecordedLiveLocation

/** Persistence contract for the local "received live-location shares" ledger. */
interface LiveLocationRecords {

    suspend fun record(share: RecordedLiveLocation)

    suspend fun all(): List<RecordedLiveLocation>

    /**
     * Removes one recorded share; [clear] empties the whole ledger.
     */
    suspend fun forget(share: RecordedLiveLocation)

    suspend fun clear()
}
