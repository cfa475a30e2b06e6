package de.quavilin.pikopop.feature.auth

import de.quavilin.pikopop.core.matrix.model.HomeserverInfo

/**
 * Everything the sign-in screen renders. The two independent flows are the discovery of the typed
 * server name and the sign-in attempt; each has its own sealed axis.
 */
data class AuthUiState(
    val serverName: String = "",
    val discovery: DiscoveryState = DiscoveryState.Idle,
    val signIn: SignInState = SignInState.Idle,
) {
    /**
     * This is null unless discovery is Resolved. For Unsupported servers it is null, so every
     * offers… flag is false.
     */
    val resolvedInfo: HomeserverInfo?
        get() = (discovery as? DiscoveryState.Resolved)?.info

    /** Whether the resolved homeserver offers its own OIDC/MAS login. */
    val offersOidc: Boolean
        get() = resolvedInfo?.supportsOidc == true

    /**
     * Whether the username/password form should be offered: only for a server that advertises the
     * Matrix password flow.
     */
    val offersPasswordForm: Boolean
        get() = resolvedInfo?.usesPasswordLogin == true

    /**
     * Only Starting and Exchanging block it. A running password attempt (Authenticating) leaves
     * Continue enabled.
     */
    val canContinue: Boolean
        get() =
            offersOidc &&
                signIn !is SignInState.Starting &&
                signIn !is SignInState.Exchanging

    /** The password form is offered when the server advertises it, and not while an attempt runs. */
    val canSubmitPassword: Boolean
        get() = offersPasswordForm && signIn !is SignInState.Authenticating
}
