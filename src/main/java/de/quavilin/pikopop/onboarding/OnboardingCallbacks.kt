/*
 * Bundles eight event handlers into one value to pass around; only onLinkOpened takes an argument,
 * a nullable String.
 */
package de.quavilin.pikopop.onboarding

data class OnboardingCallbacks(
    val onPermissionRequested: () -> Unit,
    val onLinkOpened: (String?) -> Unit,
    val onRecheck: () -> Unit,
    val onPushEnabled: () -> Unit,
    val onBatterySettingsRequested: () -> Unit,
    val onLinkProblemDismissed: () -> Unit,
    val onSkipped: () -> Unit,
    val onFinished: () -> Unit,
)
