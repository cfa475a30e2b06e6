package de.quavilin.pikopop.feature.auth

import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.Password
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the sign-in screen: homeserver discovery, OIDC sign-in through the
 * browser and password sign-in.
 */
public class AuthPresenter(
    private val repository: SessionRepository,
    private val scope: CoroutineScope,
    private val debounceMillis: Long = DISCOVERY_DEBOUNCE_MILLIS,
) {

    private val _state = MutableStateFlow(AuthUiState())

    /** Current screen state, observed by the UI. */
    public val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /**
     * With no replay, an effect emitted while nobody collects is lost. With collectors, up to 4
     * effects wait for slow ones, and a fifth drops the oldest instead of suspending the emitter.
     */
    private val effectChannel = MutableSharedFlow<AuthEffect>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Fire-and-forget outputs: opening the authorization page, a completed sign-in. */
    public val effects: Flow<AuthEffect> = effectChannel.asSharedFlow()

    private var discoveryJob: Job? = null

    /**
     * Change the address the user wants to sign in to.
     *
     * Any running discovery is aborted, and a new one starts only after the
     * debounce delay, so single keystrokes do not trigger a lookup. A blank
     * address leaves discovery idle.
     */
    public fun onServerNameChanged(input: String) {
        // Cancelling here also stops a lookup still inside its debounce delay.
        discoveryJob?.cancel()

        // A changed address invalidates any earlier discovery result and any sign-in progress.
        _state.update {
            it.copy(
                serverName = input,
                discovery = DiscoveryState.Idle,
                signIn = SignInState.Idle,
            )
        }

        // The reset above still applies, so a cleared field shows idle discovery.
        if (input.isBlank()) return

        discoveryJob = scope.launch {
            // Each keystroke cancels this delay. With the default 400 ms, typing "a" then "ab" 100
            // ms apart looks up only "ab".
            delay(debounceMillis)
            runDiscovery(input)
        }
    }

    /** Runs discovery again for the current server name, without debounce. */
    public fun retryDiscovery() {
        val serverName = _state.value.serverName
        if (serverName.isBlank()) return

        // This replaces a debounced or running lookup, so only one discovery is active.
        discoveryJob?.cancel()
        discoveryJob = scope.launch { runDiscovery(serverName) }
    }

    /**
     * Start the OIDC sign-in.
     *
     * If a previous attempt is still waiting for the browser, it is cancelled
     * before the new one starts. Nothing happens unless the resolved server
     * supports OIDC.
     */
    public fun onContinue() {
        val info = _state.value.resolvedInfo ?: return
        if (!info.supportsOidc) return
        // This must be read before the update below, which replaces WaitingForBrowser with
        // Starting.
        val authorizationIsPending = _state.value.signIn is SignInState.WaitingForBrowser

        _state.update { it.copy(signIn = SignInState.Starting) }

        scope.launch {
            // The earlier browser login is cancelled before a new one starts.
            if (authorizationIsPending) repository.cancelOidcLogin()

            val started = repository.startOidcLogin(info)
            started.onSuccess { request ->
                _state.update { it.copy(signIn = SignInState.WaitingForBrowser(request.authorizationUrl)) }
                effectChannel.emit(AuthEffect.OpenAuthorizationPage(request.authorizationUrl))
            }
            started.onFailure { failure ->
                _state.update {
                    // The failure may carry no message, so a generic text is used.
                    it.copy(
                        signIn = SignInState.Failed(
                            failure.message ?: "Die Anmeldung konnte nicht \u00fcberpr\u00fcft werden",
                        ),
                    )
                }
            }
        }
    }

    public fun onPasswordSignIn(username: String, password: Password) {
        val info = _state.value.resolvedInfo ?: return
        if (!info.usesPasswordLogin) return
        if (username.isBlank() || password.isBlank) {
            _state.update { it.copy(signIn = SignInState.Failed("Bitte Benutzername und Passwort eingeben")) }
            return
        }

        _state.update { it.copy(signIn = SignInState.Authenticating) }

        scope.launch {
            // The username is trimmed, but the password is passed unchanged.
            when (val result = repository.passwordLogin(info, username.trim(), password)) {
                is LoginResult.Success -> {
                    _state.update { it.copy(signIn = SignInState.Succeeded) }
                    effectChannel.emit(AuthEffect.SignedIn)
                }

                LoginResult.InvalidCredentials -> _state.update {
                    it.copy(signIn = SignInState.Failed("Benutzername oder Passwort stimmt nicht"))
                }

                is LoginResult.RateLimited -> _state.update {
                    it.copy(signIn = SignInState.Failed(AuthMessages.rateLimited(result.retryAfterMillis)))
                }

                is LoginResult.ProviderError -> _state.update {
                    it.copy(signIn = SignInState.Failed(result.description ?: result.code))
                }

                is LoginResult.Failed -> _state.update {
                    it.copy(signIn = SignInState.Failed(result.reason))
                }

                LoginResult.StateMismatch -> _state.update {
                    it.copy(signIn = SignInState.Failed("Die Anmeldung konnte nicht \u00fcberpr\u00fcft werden"))
                }

                // A cancelled login returns to idle without showing an error.
                LoginResult.Cancelled -> _state.update { it.copy(signIn = SignInState.Idle) }
            }
        }
    }

    /** Hand over the redirect the platform layer received to finish the OIDC sign-in. */
    public fun onRedirect(redirectUri: String) {
        // Exchanging is set before the coroutine starts, so the UI leaves WaitingForBrowser at
        // once.
        _state.update { it.copy(signIn = SignInState.Exchanging) }

        scope.launch {
            when (val result = repository.completeOidcLogin(redirectUri)) {
                is LoginResult.Success -> {
                    _state.update { it.copy(signIn = SignInState.Succeeded) }
                    effectChannel.emit(AuthEffect.SignedIn)
                }

                is LoginResult.ProviderError -> _state.update {
                    it.copy(signIn = SignInState.Failed(result.description ?: result.code))
                }

                LoginResult.StateMismatch -> _state.update {
                    it.copy(signIn = SignInState.Failed("Die Anmeldung konnte nicht \u00fcberpr\u00fcft werden"))
                }

                LoginResult.Cancelled -> _state.update { it.copy(signIn = SignInState.Idle) }

                is LoginResult.Failed -> _state.update {
                    it.copy(signIn = SignInState.Failed(result.reason))
                }

                LoginResult.InvalidCredentials -> _state.update {
                    it.copy(signIn = SignInState.Failed("Benutzername oder Passwort stimmt nicht"))
                }

                is LoginResult.RateLimited -> _state.update {
                    it.copy(signIn = SignInState.Failed(AuthMessages.rateLimited(result.retryAfterMillis)))
                }
            }
        }
    }

    /**
     * The user closed the browser without returning.
     *
     * Only relevant while waiting for the browser: the sign-in goes back to idle
     * and the pending OIDC login is cancelled.
     */
    public fun onBrowserDismissed() {
        // A dismissal in any other state is ignored, for example after the redirect has already
        // moved the state to Exchanging.
        if (_state.value.signIn !is SignInState.WaitingForBrowser) return

        _state.update { it.copy(signIn = SignInState.Idle) }
        // The state is reset synchronously, and the repository cancel runs afterwards in the
        // coroutine.
        scope.launch { repository.cancelOidcLogin() }
    }

    /** There is no application that could show the sign-in page. */
    public fun onNoBrowserAvailable() {
        _state.update {
            it.copy(
                signIn = SignInState.Failed("Es ist kein Browser installiert, der die Anmeldung \u00f6ffnen kann"),
            )
        }
    }

    /**
     * This resets the sign-in to idle whatever its current state is.
     */
    public fun onErrorAcknowledged() {
        _state.update { it.copy(signIn = SignInState.Idle) }
    }

    /** Resolves [serverName] and applies the result only if the user has not typed something else since. */
    private suspend fun runDiscovery(serverName: String) {
        // Resolving appears only after the debounce, so discovery stays Idle while the user is
        // typing.
        _state.update { it.copy(discovery = DiscoveryState.Resolving) }

        val discovery = repository.discoverHomeserver(serverName)
        _state.update {
            // The lookup may finish after the user has typed another address, so a result is
            // applied only while the name still matches. Otherwise an old answer could overwrite
            // the newer input's state.
            if (it.serverName == serverName) {
                it.copy(discovery = discovery.toDiscoveryState())
            } else {
                it
            }
        }
    }
}
