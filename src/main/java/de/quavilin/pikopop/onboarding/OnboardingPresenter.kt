package de.quavilin.pikopop.onboarding

import de.quavilin.pikopop.core.matrix.OnboardingPreferences
import de.quavilin.pikopop.push.NotificationPermission
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the onboarding flow. Mirrors the settled flag and the push
 * state into [state] and carries permission, distributor and message state.
 */
class OnboardingPresenter(
    private val registrar: PushRegistrar,
    private val distributors: PushDistributors,
    private val preferences: OnboardingPreferences,
    private val permission: NotificationPermission,
    private val scope: CoroutineScope,
) {
    private val states = MutableStateFlow(OnboardingUiState())

    /** Observable screen state. */
    val state: StateFlow<OnboardingUiState> = states.asStateFlow()

    init {
        // Both collectors live as long as scope. update rewrites only its own field atomically, so
        // concurrent writers keep each other's fields.
        scope.launch { preferences.pushStepSettled().collect { settled -> states.update { it.copy(settled = settled) } } }
        scope.launch { registrar.state.collect { pushState -> states.update { it.copy(push = pushState) } } }
    }

    /** Re-reads permission and distributor state and refreshes the push registration. */
    fun onOpened() {
        // These values are read once per call, not observed. A permission granted or a distributor
        // installed elsewhere shows up only after the next onOpened.
        states.update {
            it.copy(
                notificationsPermitted = permission.granted(),
                permissionAskable = permission.askable(),
                distributors = distributors.installed(),
            )
        }
        scope.launch { registrar.refresh() }
    }

    /** Runs the registration; the resulting push state arrives through [state]. */
    fun onPushEnabled() {
        // The result reaches the screen only through the registrar.state collector in init.
        scope.launch { registrar.enable() }
    }

    /** Skipping marks the push step as settled. */
    fun onSkipped() {
        settle()
    }

    /** Finishing marks the push step as settled. */
    fun onFinished() {
        settle()
    }

    /** Shows a message that the link could not be opened. */
    fun onLinkFailed(url: String) {
        states.update { it.copy(linkProblem = OnboardingTexts.linkNotOpened(url)) }
    }

    /** Tells where the battery settings are when they cannot be opened directly. */
    fun onBatterySettingsMissing() {
        // This is the same text as OnboardingTexts.BATTERY_NOT_OPENED; change both together.
        states.update {
            it.copy(
                batteryProblem = "Auf diesem Gerät lassen sich die Akku-Einstellungen nicht direkt öffnen. " +
                    "Du findest sie in den Android-Einstellungen bei der Verteiler-App.",
            )
        }
    }

    /** Clears the shown message. */
    fun onLinkProblemDismissed() {
        // Link and battery messages each have their own field and dialog; one dismiss clears both.
        states.update { it.copy(linkProblem = null, batteryProblem = null) }
    }

    private fun settle() {
        // This only persists the flag; state.settled follows through the collector in init.
        scope.launch { preferences.setPushStepSettled(true) }
    }
}
