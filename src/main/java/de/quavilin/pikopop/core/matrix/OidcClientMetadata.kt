package de.quavilin.pikopop.core.matrix

/** The client identity Piko Pop presents to an OIDC provider. */
data class OidcClientMetadata(
    val clientName: String,
    val redirectUri: String,
    val clientUri: String,
    val logoUri: String? = null,
    val tosUri: String? = null,
    val policyUri: String? = null,
)
