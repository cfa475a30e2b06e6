/*
 * Hilt ViewModel that forwards each screen event to one AuthPresenter and republishes that
 * presenter's state and effects flows unchanged. The presenter runs on viewModelScope, so its
 * coroutines are cancelled when the ViewModel is cleared.
 */
package de.quavilin.pikopop.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.Password
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Drives the sign-in screen. Thin adapter over [AuthPresenter]: the sign-in logic lives there.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(repository: SessionRepository) : ViewModel() {

    /**
     * Created once per ViewModel. The state and effects properties below are read from it at
     * construction, so they are the presenter's own flows rather than copies.
     */
    private val presenter = AuthPresenter(repository, viewModelScope)

    val state: StateFlow<AuthUiState> = presenter.state
    val effects: Flow<AuthEffect> = presenter.effects

    fun onServerNameChanged(input: String) {
        presenter.onServerNameChanged(input)
    }

    fun retryDiscovery() {
        presenter.retryDiscovery()
    }

    fun onContinue() {
        presenter.onContinue()
    }

    fun onPasswordSignIn(
        username: String,
        password: Password,
    ) {
        presenter.onPasswordSignIn(username, password)
    }

    fun onRedirect(redirectUri: String) {
        presenter.onRedirect(redirectUri)
    }

    /**
     * The cancel action reuses the presenter's browser-dismissed path.
     */
    fun onCancelSignIn() {
        presenter.onBrowserDismissed()
    }

    fun onNoBrowserAvailable() {
        presenter.onNoBrowserAvailable()
    }

    fun onErrorAcknowledged() {
        presenter.onErrorAcknowledged()
    }
}
