/*
 * Exposes the recovery flow to the UI by building a RecoveryPresenter on the injected security
 * repository and preferences, then handing its state out and forwarding each user event to it with
 * arguments unchanged.
 */
package de.quavilin.pikopop.feature.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.SecurityRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class RecoveryViewModel @Inject constructor(
    repository: SecurityRepository,
    preferences: SecurityPreferences,
) : ViewModel() {
    /**
     * Gets viewModelScope, so any coroutines the presenter launches there are cancelled when this
     * ViewModel is cleared.
     */
    private val presenter = RecoveryPresenter(
        repository = repository,
        preferences = preferences,
        scope = viewModelScope,
    )

    /**
     * The presenter's own StateFlow; the UI reads it here and changes it only through the event
     * methods below.
     */
    val state: StateFlow<RecoveryUiState> = presenter.state

    fun onSetUp() = presenter.onSetUp()

    fun onKeyAcknowledged() = presenter.onKeyAcknowledged()

    fun onEnteredChanged(value: String) = presenter.onEnteredChanged(value)

    fun onRestore() = presenter.onRestore()

    fun onDisableRequested() = presenter.onDisableRequested()

    fun onResetRequested() = presenter.onResetRequested()

    fun onConfirmationDismissed() = presenter.onConfirmationDismissed()

    fun onConfirmed() = presenter.onConfirmed()

    fun onErrorAcknowledged() = presenter.onErrorAcknowledged()
}
