package de.quavilin.pikopop.feature.timeline

import kotlinx.coroutines.flow.Flow

/**
 * The place the feature gets device location from.
 *
 * The fix arrives as a value, or the failure arrives as an exception inside the result.
 */
interface LocationSource {
    /** One fix at the given precision. */
    suspend fun current(precision: LocationPrecision): Result<LocationFix>

    /** Live positions at the given precision. */
    fun updates(precision: LocationPrecision): Flow<LocationFix>

    /** Whether location is switched off on this device. */
    fun switchedOff(precision: LocationPrecision): Boolean
}
