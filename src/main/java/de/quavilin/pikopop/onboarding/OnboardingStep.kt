package de.quavilin.pikopop.onboarding

/** The steps of onboarding. */
sealed interface OnboardingStep {
    /** A UnifiedPush distributor has to be installed. */
    data object Distributor : OnboardingStep

    /** The notification permission has to be granted. */
    data object Permission : OnboardingStep

    /** Push has to be enabled. */
    data object Push : OnboardingStep

    /** The outcome of the setup. */
    data object Result : OnboardingStep
}
