package de.quavilin.pikopop.feature.auth

/** What the OIDC sign-in step is doing. */
sealed interface SignInState {
    /** Not started yet. */
    data object Idle : SignInState

    /** Starting the flow. */
    data object Starting : SignInState

    /** On the system browser; waiting for the homeserver to complete the login. */
    data class WaitingForBrowser(val authorizationUrl: String) : SignInState

    /** Authenticating with the homeserver. */
    data object Authenticating : SignInState

    /** Exchanging the callback code for tokens. */
    data object Exchanging : SignInState

    /** Signed in. */
    data object Succeeded : SignInState

    /** The flow failed; [message] describes why. */
    data class Failed(val message: String) : SignInState
}
