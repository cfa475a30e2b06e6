/*
 * Tests AuthPresenter with a fake SessionRepository that records discovery lookups and password
 * logins. The first test drives virtual time to show that discovery waits for a pause after the
 * last change and looks up only the latest name. The second shows that a password-only server
 * offers the password form, that blank credentials fail before any login call, and that a refused
 * login maps to the wrong-credentials message.
 */
package de.quavilin.pikopop.feature.auth

import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.Password
import de.quavilin.pikopop.unused
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthPresenterTest {

    private val passwordOnly = HomeserverInfo(
        serverName = "example.org",
        baseUrl = "https://matrix.example.org",
        delegatedFrom = null,
        supportsOidc = false,
        oidcIssuer = null,
        supportsPasswordLogin = true,
    )

    /** Resolves every name to [passwordOnly] and refuses every password; OIDC calls would fail. */
    private inner class Session : SessionRepository by unused() {
        // Record each call in order, so the tests can check what was sent and that nothing else
        // was.
        val lookups = mutableListOf<String>()
        val logins = mutableListOf<Pair<String, String>>()

        override suspend fun discoverHomeserver(serverName: String): HomeserverDiscovery {
            lookups += serverName
            return HomeserverDiscovery.Resolved(passwordOnly)
        }

        // Records the password as received, spaces included, and always refuses the login.
        override suspend fun passwordLogin(homeserver: HomeserverInfo, username: String, password: Password): LoginResult {
            logins += username to password.value
            return LoginResult.InvalidCredentials
        }
    }

    /**
     * "ex" at 0 ms would be due at 400 ms, but "example.org" at 100 ms replaces it and is due at
     * 500 ms. At 499 ms nothing has run and the state is still Idle; at 501 ms exactly one lookup
     * has run and resolved.
     */
    @Test
    fun discoveryRunsOnlyForTheNameTypedLastAfterThePause() = runTest {
        val session = Session()
        val presenter = AuthPresenter(session, backgroundScope)

        presenter.onServerNameChanged("ex")
        advanceTimeBy(100)
        presenter.onServerNameChanged("example.org")
        advanceTimeBy(399)
        // advanceTimeBy does not run tasks due exactly at the new time; runCurrent runs them, so
        // each check sees everything due so far.
        runCurrent()
        assertEquals(emptyList<String>(), session.lookups)
        assertEquals(DiscoveryState.Idle, presenter.state.value.discovery)

        advanceTimeBy(2)
        runCurrent()
        assertEquals(listOf("example.org"), session.lookups)
        assertEquals(DiscoveryState.Resolved(passwordOnly), presenter.state.value.discovery)
    }

    @Test
    fun aPasswordOnlyServerSignsInThroughTheFormAndNeverStartsOidc() = runTest {
        val session = Session()
        // With debounceMillis = 0, a single runCurrent finishes discovery.
        val presenter = AuthPresenter(session, backgroundScope, debounceMillis = 0)
        presenter.onServerNameChanged("example.org")
        runCurrent()
        assertTrue(presenter.state.value.offersPasswordForm)

        // startOidcLogin is not faked: reaching it would fail the test.
        presenter.onContinue()
        // A blank password fails at once with MISSING_CREDENTIALS and makes no login call, as the
        // single recorded login below shows.
        presenter.onPasswordSignIn("anna", Password(" "))
        assertEquals(SignInState.Failed(AuthMessages.MISSING_CREDENTIALS), presenter.state.value.signIn)

        // The username is trimmed to "anna", but the password keeps its leading space.
        presenter.onPasswordSignIn(" anna ", Password(" geheim"))
        runCurrent()
        assertEquals(listOf("anna" to " geheim"), session.logins)
        assertEquals(SignInState.Failed(AuthMessages.WRONG_CREDENTIALS), presenter.state.value.signIn)
    }
}
