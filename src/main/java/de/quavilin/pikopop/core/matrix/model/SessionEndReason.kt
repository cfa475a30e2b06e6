package de.quavilin.pikopop.core.matrix.model

/** Why the session ended. */
enum class SessionEndReason {
    /**
     * An exhaustive when over this enum must handle all three reasons.
     */
    UserRequested, TokenRevoked, RefreshRejected,
}
