/*
 * Wraps the repository's currentSpaces() as an argument-free suspend function, returning its list
 * unchanged.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SpaceSummary

internal class RoomSnapshotsCurrentSpaces(
    private val repository: RustMatrixRepository,
) : suspend () -> List<SpaceSummary> {
    override suspend fun invoke(): List<SpaceSummary> = repository.currentSpaces()
}
