package de.quavilin.pikopop.core.matrix.oidc

/**
 * Outcome of a provider redirect.
 */
sealed interface OidcRedirectOutcome {
    /** The provider returned an authorisation code. */
    data class AuthorizationCode(val code: String) : OidcRedirectOutcome

    /** The provider returned an error. */
    data class ProviderError(val code: String, val description: String?) : OidcRedirectOutcome

    /** The redirect carried no code and no error. */
    data object Cancelled : OidcRedirectOutcome

    /** The redirect's `state` is missing or doesn't match the expected one. */
    data object StateMismatch : OidcRedirectOutcome
}
