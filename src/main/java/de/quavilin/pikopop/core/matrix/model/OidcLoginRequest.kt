/*
 * Pairs an OIDC authorization URL with its accompanying state string.
 */
package de.quavilin.pikopop.core.matrix.model

data class OidcLoginRequest(
    val authorizationUrl: String,
    val state: String,
)
