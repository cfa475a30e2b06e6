package de.quavilin.pikopop.core.matrix.presence

/** Stellt den [PresenceCoordinator] bereit. */
interface PresenceOwner {
    /**
     * Callers reach the coordinator through this without knowing the implementing class.
     */
    val presence: PresenceCoordinator
}
