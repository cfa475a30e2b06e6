/*
 * Wraps an OnboardingPresenter in a Hilt-injected ViewModel so onboarding state survives
 * configuration changes. The four injected dependencies pass straight to the presenter. The screen
 * collects state and reports user actions through the forwarding functions, each calling the
 * presenter method of the same name.
 */
package de.quavilin.pikopop.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.OnboardingPreferences
import de.quavilin.pikopop.push.NotificationPermission
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** Only retained lifecycle shell; all state and decisions live in [OnboardingPresenter]. */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    registrar: PushRegistrar,
    distributors: PushDistributors,
    preferences: OnboardingPreferences,
    permission: NotificationPermission,
) : ViewModel() {
    /**
     * Built once per ViewModel with viewModelScope, so the presenter's coroutines are cancelled
     * when the ViewModel is cleared.
     */
    private val presenter = OnboardingPresenter(
        registrar = registrar,
        distributors = distributors,
        preferences = preferences,
        permission = permission,
        scope = viewModelScope,
    )

    /**
     * The presenter's own flow instance, so collectors see every update the presenter makes.
     */
    val state: StateFlow<OnboardingUiState> = presenter.state

    fun onOpened() = presenter.onOpened()
    fun onPushEnabled() = presenter.onPushEnabled()
    fun onSkipped() = presenter.onSkipped()
    fun onFinished() = presenter.onFinished()
    fun onLinkFailed(url: String) = presenter.onLinkFailed(url)
    fun onBatterySettingsMissing() = presenter.onBatterySettingsMissing()
    fun onLinkProblemDismissed() = presenter.onLinkProblemDismissed()
}
