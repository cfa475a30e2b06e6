package de.quavilin.pikopop.core.matrix.rust

/** Returns the repository's restored client. */
internal class RestoredClientLookup(
    private val repository: RustMatrixRepository,
) {
    /**
     * Asks the repository again on each call, and nothing is held here.
     */
    suspend operator fun invoke() = repository.restoredClient()
}
