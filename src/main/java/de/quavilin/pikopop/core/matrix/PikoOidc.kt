/*
 * Holds the app's fixed OIDC client identity, built once into one metadata value.
 */
package de.quavilin.pikopop.core.matrix

/** Piko Pop's static OIDC client identity. */
object PikoOidc {
    const val CLIENT_NAME = "Piko Pop"
    const val REDIRECT_URI = "de.quavilin.pikopop:/oidc"
    const val CLIENT_URI = "https://chat-client.example"

    /**
     * Logo, terms and policy URIs are left at their null defaults.
     */
    val metadata = OidcClientMetadata(clientName = CLIENT_NAME, redirectUri = REDIRECT_URI, clientUri = CLIENT_URI)
}
