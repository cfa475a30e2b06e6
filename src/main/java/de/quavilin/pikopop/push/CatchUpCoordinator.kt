package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.sync.CatchUpPlan
import de.quavilin.pikopop.core.matrix.sync.CatchUpSchedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Installs the [CatchUpPlan] that fits the current session and push state, whenever either of
 * them changes.
 */
class CatchUpCoordinator(
    private val sessionStates: Flow<SessionState>,
    private val pushStates: Flow<PushState>,
    private val installer: CatchUpInstaller,
) {

    /**
     * Call once: every call starts its own collector, and each of them installs every plan.
     */
    fun start(scope: CoroutineScope): Job =
        scope.launch {
            // Nothing is installed until both flows have emitted at least once. Because of
            // distinctUntilChanged, a repeat of the same plan is never installed twice in a row.
            combine(sessionStates, pushStates) { session, push ->
                CatchUpSchedule.planFor(session is SessionState.SignedIn, PushMessages.isWorking(push))
            }
                .distinctUntilChanged()
                // A failing source ends the flow quietly instead of failing the coroutine.
                .catch { }
                // A failed install is ignored; the next plan is installed as usual.
                .collect { plan -> runCatching { installer.install(plan) } }
        }
}
