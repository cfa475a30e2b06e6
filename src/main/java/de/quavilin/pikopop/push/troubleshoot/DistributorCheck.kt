/*
 * Maps the push registrar's freshly refreshed state onto a verdict for the distributor step.
 * States that carry a distributor pass and name it by its label. The other states fail. Off
 * suggests enabling push, and a missing or unselected distributor suggests choosing one. No
 * distributor installed, or an unknown state, fails without a fix.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.push.PushRegistrar
import de.quavilin.pikopop.push.PushState

/**
 * Is a UnifiedPush distributor installed and chosen?
 *
 * The registrar is refreshed first, so the verdict reflects the current state.
 */
internal class DistributorCheck(
    private val registrar: PushRegistrar,
) : TroubleshootCheck {
    override val step = TroubleshootStep.Distributor

    override suspend fun run(): CheckVerdict {
        registrar.refresh()
        // The when has no else branch, so a new PushState variant must get a verdict here before
        // this compiles. A Failed state still passes when it names a distributor, and otherwise
        // counts as unchosen.
        return when (val state = registrar.state.value) {
            PushState.Off ->
                CheckVerdict.Failed(
                    "Push ist ausgeschaltet.",
                    TroubleshootFix.EnablePush,
                )
            // Fails without a fix action, so only the message points the user to installing a
            // distributor.
            PushState.NoDistributor ->
                CheckVerdict.Failed(
                    "Kein UnifiedPush-Verteiler installiert, zum Beispiel ntfy.",
                    fix = null,
                )
            is PushState.ChooseDistributor,
            is PushState.DistributorGone,
            -> unchosen()
            // A state not yet known is reported as a failure rather than passing.
            PushState.Unknown ->
                CheckVerdict.Failed("Der Zustand von Push ist noch nicht bekannt.", fix = null)
            is PushState.Registering -> chosen(state.distributor.label)
            is PushState.NoGateway -> chosen(state.distributor.label)
            is PushState.Registered -> chosen(state.distributor.label)
            is PushState.Failed ->
                state.distributor?.let { chosen(it.label) }
                    ?: unchosen()
        }
    }

    private fun chosen(label: String): CheckVerdict.Passed =
        CheckVerdict.Passed(TroubleshootTexts.distributorChosen(label))

    /**
     * Shared by ChooseDistributor, DistributorGone and a Failed state without a distributor, and
     * all three point to the ChooseDistributor fix.
     */
    private fun unchosen(): CheckVerdict.Failed =
        CheckVerdict.Failed(
            "Es ist kein installierter Verteiler ausgewählt.",
            TroubleshootFix.ChooseDistributor,
        )
}
