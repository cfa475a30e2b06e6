package de.quavilin.pikopop.core.matrix.rust

/** Checks whether the given live-location source is allowed. */
internal class LiveLocationAllowedCheck {
    /**
     * Holds no state, so the answer comes entirely from the given source.
     */
    suspend operator fun invoke(source: LiveLocationSource): Boolean = source.allowed()
}
