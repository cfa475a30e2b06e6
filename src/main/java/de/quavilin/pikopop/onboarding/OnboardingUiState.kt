package de.quavilin.pikopop.onboarding

import de.quavilin.pikopop.push.DistributorApp
import de.quavilin.pikopop.push.PushMessages
import de.quavilin.pikopop.push.PushState
import de.quavilin.pikopop.push.UNKNOWN_DISTRIBUTOR

/** Everything the onboarding screen renders, in UI terms. Permission, distributors and push
 *  state are joined here into one single suggested next action. */
data class OnboardingUiState(
    val settled: Boolean? = null,
    val push: PushState = PushState.Unknown,
    val notificationsPermitted: Boolean = false,
    /** Whether the system permission dialog can still be offered. */
    val permissionAskable: Boolean = false,
    val distributors: List<DistributorApp> = emptyList(),
    /** Problem text for the link action, kept apart from [push]. */
    val linkProblem: String? = null,
    /** Problem text for the battery settings action, shown under its own title. */
    val batteryProblem: String? = null,
) {
    /** The inverse of [settled]; null while [settled] is not known. */
    val pending: Boolean? get() = settled?.let { !it }

    /** The single suggested next action: permission first, then a distributor, then the push
     *  registration, and finally its result. */
    val step: OnboardingStep get() = when {
        // Permission leads only while the dialog can still be offered; once it cannot, the flow
        // moves on without permission instead of stalling here.
        permissionAskable && !notificationsPermitted -> OnboardingStep.Permission
        // With no distributor app installed, push registration cannot be attempted, so this step
        // comes before it.
        distributors.isEmpty() -> OnboardingStep.Distributor
        // Only these three states count as a finished result; Unknown and every other state keep
        // the push step as the suggestion.
        push is PushState.Registered ||
            push is PushState.NoGateway ||
            push is PushState.Failed -> OnboardingStep.Result
        else -> OnboardingStep.Push
    }

    /** Texts derived from the state; where the push status speaks, [PushMessages] is reused. */
    val headline: String get() = when (step) {
        OnboardingStep.Permission -> "Benachrichtigungen erlauben"
        OnboardingStep.Distributor -> "Eine Verteiler-App fehlt"
        else -> PushMessages.headline(push)
    }

    val detail: String get() = when (step) {
        OnboardingStep.Permission ->
            "Android zeigt Nachrichten von Piko Pop erst, wenn du es erlaubst."
        OnboardingStep.Distributor ->
            "Piko Pop holt neue Nachrichten über UnifiedPush statt über Firebase, damit kein " +
                "Google-Dienst dazwischensteht. Dafür übernimmt eine Verteiler-App die Zustellung. " +
                "Empfohlen ist ntfy: eine eigene App, die du zusätzlich aus F-Droid oder Google " +
                "Play installierst."
        else -> PushMessages.detail(push)
    }

    /**
     * Retry needs the result step as well, so a retryable push state is not offered while
     * permission or distributor still comes first.
     */
    val offersRetry: Boolean get() = step == OnboardingStep.Result && PushMessages.offersRetry(push)

    /** Offered once registered; only [PushState.Registered] carries the distributor. */
    val offersBatteryHint: Boolean get() = push is PushState.Registered

    /** The battery step's detail, naming the registered distributor or the unknown fallback. */
    val batteryDetail: String get() = run {
        // Any state other than Registered, or a missing label, falls back to the unknown
        // distributor's label.
        val distributor = (push as? PushState.Registered)?.distributor?.label
            ?: UNKNOWN_DISTRIBUTOR.label
        OnboardingTexts.batteryDetail(distributor)
    }
}
