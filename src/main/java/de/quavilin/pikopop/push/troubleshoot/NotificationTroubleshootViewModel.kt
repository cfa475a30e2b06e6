/*
 * Hilt view model that builds one presenter on viewModelScope and passes the state flow and every
 * screen event straight through to it. Checks are supplied as a lambda, so the presenter gets a
 * newly built list from the injected dependencies whenever it asks. Clearing the view model calls
 * the presenter's onLeft.
 */
package de.quavilin.pikopop.push.troubleshoot

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.PushLog
import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup
import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushProbes
import de.quavilin.pikopop.push.PushRegistrar

import java.time.ZoneId

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class NotificationTroubleshootViewModel @Inject constructor(
    registrar: PushRegistrar,
    distributors: PushDistributors,
    pushRepository: PushRepository,
    sessionRepository: SessionRepository,
    preferences: PushPreferences,
    lookup: PushGatewayLookup,
    probe: PushGatewayProbe,
    probes: PushProbes,
    platform: TroubleshootPlatform,
    taps: TroubleshootTaps,
    pushLog: PushLog,
) : ViewModel() {
    /**
     * The presenter's coroutines run in viewModelScope and end when it is cleared; the zone is
     * fixed once here, so later device zone changes do not affect log times.
     */
    private val presenter =
        NotificationTroubleshootPresenter(
            checks = {
                troubleshootChecks(
                    platform = platform,
                    repository = pushRepository,
                    registrar = registrar,
                    preferences = preferences,
                    distributors = distributors,
                    lookup = lookup,
                    probe = probe,
                    probes = probes,
                )
            },
            registrar = registrar,
            distributors = distributors,
            rules = pushRepository.notificationRules,
            platform = platform,
            preferences = preferences,
            sessionState = sessionRepository.sessionState,
            taps = taps,
            pushLog = pushLog,
            zone = ZoneId.systemDefault(),
            scope = viewModelScope,
        )

    /**
     * Same flow instance as the presenter's, not a copy.
     */
    val state: StateFlow<TroubleshootUiState> = presenter.state

    /**
     * Each opening goes to the presenter, which decides between a first start and a later refresh.
     */
    fun onOpened() = presenter.onOpened()

    fun onRerun() = presenter.onRerun()

    /**
     * Which fixes rerun the checks is decided by the presenter.
     */
    fun onFix(fix: TroubleshootFix) = presenter.onFix(fix)

    fun onDistributorChosen(packageName: String) =
        presenter.onDistributorChosen(packageName)

    fun onDistributorChooserDismissed() = presenter.onDistributorChooserDismissed()

    fun onTestNotificationMissing() = presenter.onTestNotificationMissing()

    fun onShareRequested() = presenter.onShareRequested()

    /**
     * Clears the pending share in state; until called it stays set.
     */
    fun onShareHandled() = presenter.onShareHandled()

    fun onProblem(problem: String) = presenter.onProblem(problem)

    fun onProblemDismissed() = presenter.onProblemDismissed()

    /**
     * Leaving takes a test notification that still waits for its tap with it.
     */
    override fun onCleared() = presenter.onLeft()
}
