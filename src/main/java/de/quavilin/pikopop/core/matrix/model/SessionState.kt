/*
 * Models the session as one of four closed states, so a when over SessionState can handle every
 * case without an else branch.
 */
package de.quavilin.pikopop.core.matrix.model

/** High-level Matrix session state. */
sealed interface SessionState {
    data object Unknown : SessionState

    data object SignedOut : SessionState

    data class SignedIn(
        val userId: String,
        val deviceId: String,
        val homeserverUrl: String,
    ) : SessionState

    data class Ended(val reason: SessionEndReason) : SessionState
}
