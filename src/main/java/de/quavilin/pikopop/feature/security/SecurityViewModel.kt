/*
 * Hands the Security screen's state and events to a SecurityPresenter built once per ViewModel
 * over the injected repositories and preferences. The screen collects state and calls the on…
 * methods. Each method forwards unchanged to the presenter method of the same name, so a change to
 * the presenter's events must be mirrored here.
 */
package de.quavilin.pikopop.feature.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** The UI-facing wrapper; the real logic lives in the [SecurityPresenter]. */
@HiltViewModel
class SecurityViewModel @Inject constructor(
    sessionRepository: SessionRepository,
    securityRepository: SecurityRepository,
    preferences: SecurityPreferences,
) : ViewModel() {
    /**
     * Given viewModelScope, so coroutines the presenter starts in it are cancelled when this
     * ViewModel is cleared.
     */
    private val presenter = SecurityPresenter(sessionRepository, securityRepository, preferences, viewModelScope)
    /**
     * The presenter's own flow, exposed as is rather than wrapped.
     */
    val state: StateFlow<SecurityUiState> = presenter.state
    fun onRetryDevices() = presenter.onRetryDevices()
    fun onSignOutRequested(device: OwnDevice) = presenter.onSignOutRequested(device)
    fun onSignOutDismissed() = presenter.onSignOutDismissed()
    fun onSignOutConfirmed() = presenter.onSignOutConfirmed()
    fun onAccountPageOpened() = presenter.onAccountPageOpened()
    fun onReturnedFromAccountPage() = presenter.onReturnedFromAccountPage()
    fun onWarnAboutUnverifiedSessionsChanged(enabled: Boolean) = presenter.onWarnAboutUnverifiedSessionsChanged(enabled)
    fun onSendPublicReadReceiptsChanged(enabled: Boolean) = presenter.onSendPublicReadReceiptsChanged(enabled)
    fun onErrorAcknowledged() = presenter.onErrorAcknowledged()
}
