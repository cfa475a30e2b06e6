package de.quavilin.pikopop.core.matrix.model

/**
 * A resolved homeserver together with the login capabilities the login screen needs.
 *
 * @property serverName the server name the homeserver was resolved from.
 * @property baseUrl the resolved homeserver base URL to log in against.
 * @property supportsOidc true when the server advertises OIDC login.
 * @property oidcIssuer the OIDC issuer, when [supportsOidc].
 * @property supportsPasswordLogin true when the server allows password login.
 */
data class HomeserverInfo(
    val serverName: String,
    val baseUrl: String,
    val delegatedFrom: String?,
    val supportsOidc: Boolean,
    val oidcIssuer: String?,
    val supportsPasswordLogin: Boolean,
) {
    /** True when the server exposes at least one login method this app can drive. */
    val isSupported: Boolean get() = supportsOidc || supportsPasswordLogin

    /** True when sign-in should use the password form rather than the OIDC flow. */
    val usesPasswordLogin: Boolean get() = !supportsOidc && supportsPasswordLogin
}
