package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.SessionEndReason

/** Ends the session after an authentication error, ignoring failures. */
internal class AuthErrorSessionEnd(
    private val repository: RustMatrixRepository,
) {
    suspend operator fun invoke() {
        // Any failure from endSession is discarded, so the caller never learns whether the session
        // ended.
        runCatching { repository.endSession(SessionEndReason.RefreshRejected) }
    }
}
