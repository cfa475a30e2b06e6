package de.quavilin.pikopop.navigation

import de.quavilin.pikopop.core.matrix.model.SessionEndReason
import de.quavilin.pikopop.core.matrix.model.SessionState

/**
 * Maps session state to a start destination, and end reasons to user-facing messages.
 */
internal object StartupRouter {

    fun destinationFor(sessionState: SessionState): StartDestination = when (sessionState) {
        // Undecided instead of Login, so nothing routes before the session state is known.
        SessionState.Unknown -> StartDestination.Undecided
        SessionState.SignedOut -> StartDestination.Login()
        is SessionState.SignedIn -> StartDestination.Chats
        is SessionState.Ended -> StartDestination.Login(sessionState.reason)
    }

    /** User-facing explanation for an unexpected signed-out, or `null` when no message is needed. */
    fun messageFor(reason: SessionEndReason?): String? = when (reason) {
        // There is no else branch, so a new SessionEndReason will not compile until it is mapped
        // here.
        null -> null
        // A user-requested sign-out gets no message, the same as null. Only revoked or rejected
        // sessions show text.
        SessionEndReason.UserRequested -> null
        SessionEndReason.TokenRevoked ->
            "Deine Sitzung wurde beendet. Bitte melde dich erneut an."
        SessionEndReason.RefreshRejected ->
            "Deine Sitzung ist abgelaufen. Bitte melde dich erneut an."
    }
}
