package de.quavilin.pikopop.feature.timeline

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Liefert nie einen Ort — der Vertrag ohne Bindung.
 *
 * Jede Anfrage endet mit [LocationFailure.NoFix], statt zu warten.
 */
object UnavailableLocationSource : LocationSource {
    /**
     * Fails at once instead of waiting for a fix.
     */
    override suspend fun current(precision: LocationPrecision): Result<LocationFix> =
        Result.failure(LocationUnavailable(LocationFailure.NoFix))

    /**
     * The flow throws on first collection, so collectors receive the failure as an exception, not
     * as a Result.
     */
    override fun updates(precision: LocationPrecision): Flow<LocationFix> =
        flow { throw LocationUnavailable(LocationFailure.NoFix) }

    /** Nie da, folglich auch nie in den Einstellungen abschaltbar. */
    override fun switchedOff(precision: LocationPrecision): Boolean = false
}
