package de.quavilin.pikopop.feature.auth

/**
 * One-shot side effects of signing in.
 */
sealed interface AuthEffect {
    /** Open the server's authorization page in the browser. */
    data class OpenAuthorizationPage(val url: String) : AuthEffect
    /**
     * Sign-in completed. It is delivered once rather than kept in the rendered state.
     */
    data object SignedIn : AuthEffect
}
