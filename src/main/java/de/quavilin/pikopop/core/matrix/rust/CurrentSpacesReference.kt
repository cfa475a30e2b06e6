/*
 * Wraps the repository's suspending spaces query as a callable object, passing its list through
 * unchanged.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SpaceSummary

/** Returns the repository's current spaces. */
internal class CurrentSpacesReference(
    private val repository: RustMatrixRepository,
) {
    suspend operator fun invoke(): List<SpaceSummary> = repository.currentSpaces()
}
