package de.quavilin.pikopop.navigation

import de.quavilin.pikopop.core.matrix.model.SessionEndReason

/**
 * Where navigation starts once the session state is known.
 *
 * [Undecided] is used while the session state is still `Unknown`.
 */
sealed interface StartDestination {
    data object Undecided : StartDestination
    /**
     * Ended sessions carry their reason here, while a plain SignedOut leaves it null.
     */
    data class Login(val endedReason: SessionEndReason? = null) : StartDestination
    data object Chats : StartDestination
}
