package de.quavilin.pikopop.feature.auth

import android.content.Intent
import android.net.Uri

/**
 * The custom-URI-scheme return leg of the OIDC authorization-code flow.
 *
 * The system browser is redirected back to `de.quavilin.pikopop:/oidc`, which Android routes to
 * [OidcRedirectActivity] as a VIEW intent. This object holds the scheme/path every layer agrees
 * on and a predicate to recognise the return trip.
 */
internal object OidcRedirect {
    /** The custom scheme the homeserver redirects back to. */
    const val SCHEME: String = "de.quavilin.pikopop"

    /** The redirect path. */
    const val PATH: String = "/oidc"

    /** The full redirect URI as the homeserver sees it (no authority/host). */
    const val URI: String = "$SCHEME:$PATH"

    /** Flags for forwarding the return-leg intent into `MainActivity`. */
    const val FORWARD_FLAGS: Int =
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

    /** True when [uri] is the OIDC return-leg redirect. */
    fun isRedirect(uri: Uri?): Boolean =
        uri?.scheme == SCHEME && uri.authority.isNullOrEmpty() && uri.path == PATH
}
