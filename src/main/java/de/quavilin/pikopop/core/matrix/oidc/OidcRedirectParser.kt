package de.quavilin.pikopop.core.matrix.oidc

object OidcRedirectParser {
    /**
     * Parse [redirectUri] into an [OidcRedirectOutcome].
     *
     * [expectedState] is the `state` expected for this OIDC attempt. A redirect
     * whose `state` is absent or different is [OidcRedirectOutcome.StateMismatch].
     */
    fun parse(redirectUri: String, expectedState: String?): OidcRedirectOutcome {
        // With no expected state, every redirect is rejected, so a blank state can never match.
        if (expectedState.isNullOrBlank()) return OidcRedirectOutcome.StateMismatch
        val params = OidcAuthorizationUrl.queryParameters(redirectUri)
        // State is checked first, so an error or code with a wrong state is also StateMismatch.
        if (params["state"].isNullOrBlank() || params["state"] != expectedState) {
            return OidcRedirectOutcome.StateMismatch
        }
        // An error wins over a code when the redirect carries both.
        params["error"]?.takeIf { it.isNotBlank() }?.let { error ->
            return OidcRedirectOutcome.ProviderError(error, params["error_description"])
        }
        return params["code"]?.takeIf { it.isNotBlank() }
            ?.let { OidcRedirectOutcome.AuthorizationCode(it) }
            ?: OidcRedirectOutcome.Cancelled
    }
}
