/*
 * Drives the notification troubleshoot screen through one state flow that every handler updates.
 * The first opening starts a run that resets the step states and lets TroubleshootRunner write
 * each step's progress into them; later openings only reread settled steps. Several fixes act
 * through the registrar or rule book and then start a fresh run, which first cancels any earlier
 * run or reread. Taps collected from init settle the test notification step while it is awaited,
 * and sharing builds a report text that stays in state until handled.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushLog
import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar
import de.quavilin.pikopop.push.PushState
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Owns the troubleshoot run, its restart after a fix, and the report
 * being shared.
 */
internal class NotificationTroubleshootPresenter(
    private val checks: () -> List<TroubleshootCheck>,
    private val registrar: PushRegistrar,
    private val distributors: PushDistributors,
    private val rules: NotificationRuleBook,
    private val platform: TroubleshootPlatform,
    private val preferences: PushPreferences,
    private val sessionState: StateFlow<SessionState>,
    taps: TroubleshootTaps,
    private val pushLog: PushLog,
    private val zone: ZoneId,
    private val scope: CoroutineScope,
) {
    /**
     * Every write goes through update, which applies its change to the latest value, so coroutines
     * writing different steps do not lose each other's entries.
     */
    private val mutableState = MutableStateFlow(TroubleshootUiState())
    val state: StateFlow<TroubleshootUiState> = mutableState.asStateFlow()

    /**
     * Set on the first onOpened and never cleared, so every later opening takes the reread path.
     */
    private var started = false
    /**
     * Held so startRun can cancel them; otherwise an old run could keep writing step states into a
     * fresh map.
     */
    private var run: Job? = null
    private var reread: Job? = null

    init {
        scope.launch { taps.taps.collect { onTapped() } }
    }

    /**
     * The first opening starts the run; a later return only re-reads the
     * settled steps that ask for it.
     */
    fun onOpened() {
        if (started) {
            rereadSettledSteps()
        } else {
            started = true
            startRun()
        }
    }

    fun onRerun() = startRun()

    fun onFix(fix: TroubleshootFix) {
        when (fix) {
            // These fixes change nothing here, so a new verdict for their step needs a rerun or
            // the reread on a later onOpened.
            TroubleshootFix.RequestPermission -> Unit
            TroubleshootFix.OpenNotificationSettings -> Unit
            TroubleshootFix.OpenBatterySettings -> Unit
            // Enable and rerun share one coroutine, so the run starts only after enable returns.
            TroubleshootFix.EnablePush -> {
                scope.launch {
                    registrar.enable()
                    startRun()
                }
            }
            TroubleshootFix.ChooseDistributor ->
                mutableState.update {
                    it.copy(choosing = distributors.installed())
                }
            TroubleshootFix.RegisterAgain -> {
                scope.launch {
                    registrar.registerAgain()
                    // Waits at most 15 seconds for Registered; on timeout the null is ignored and
                    // the checks run against whatever state registration reached.
                    withTimeoutOrNull(15_000L) {
                        registrar.state.first { it is PushState.Registered }
                    }
                    startRun()
                }
            }
            TroubleshootFix.DisableMasterRule -> {
                scope.launch {
                    // Reruns only on success; a failure shows its message, or the fixed fallback
                    // when it has none, as the problem without rerunning.
                    rules.setMasterRuleEnabled(false)
                        .onSuccess { startRun() }
                        .onFailure { onProblem(it.message ?: "Diese Prüfung ist unerwartet abgebrochen.") }
                }
            }
            TroubleshootFix.AllowPikoPopInBackground -> Unit
        }
    }

    fun onDistributorChosen(packageName: String) {
        mutableState.update { it.copy(choosing = null) }
        scope.launch {
            registrar.chooseDistributor(packageName)
            startRun()
        }
    }

    fun onDistributorChooserDismissed() {
        mutableState.update { it.copy(choosing = null) }
    }

    fun onTestNotificationMissing() {
        platform.withdrawTestNotification()
        settleTestNotification(CheckVerdict.Failed("Die Testbenachrichtigung ist nicht erschienen.", TroubleshootFix.OpenNotificationSettings))
    }

    fun onShareRequested() {
        scope.launch {
            val push = preferences.current()
            val facts =
                ReportFacts(
                    appVersion = platform.appVersion(),
                    androidVersion = platform.androidVersion(),
                    distributorPackage = push.distributor,
                    gatewayHost = TroubleshootTexts.hostOf(push.gatewayUrl),
                )
            // Null when not signed in; listOfNotNull drops it and a missing endpoint, so secrets
            // holds zero to two values.
            val userId = (sessionState.value as? SessionState.SignedIn)?.userId
            // Read afresh instead of taking state.pushes, so pushes logged since the run began are
            // included.
            val lines = pushLines()
            val text =
                TroubleshootReport.text(
                    facts = facts,
                    states = mutableState.value.states,
                    secrets = listOfNotNull(push.endpoint, userId),
                    pushes = lines,
                )
            // Stays in sharing until onShareHandled; a second request before that replaces the
            // text.
            mutableState.update { it.copy(sharing = text) }
        }
    }

    fun onShareHandled() {
        mutableState.update { it.copy(sharing = null) }
    }

    fun onProblem(problem: String) {
        mutableState.update { it.copy(problem = problem) }
    }

    fun onProblemDismissed() {
        mutableState.update { it.copy(problem = null) }
    }

    /** Leaving mid-run must take the shown notification with it. */
    fun onLeft() {
        if (mutableState.value.awaitsTap) platform.withdrawTestNotification()
    }

    private fun startRun() {
        // Cancelling both first keeps a late result from the old jobs off the reset map.
        run?.cancel()
        reread?.cancel()
        if (mutableState.value.awaitsTap) platform.withdrawTestNotification()
        mutableState.update {
            it.copy(
                states = TroubleshootUiState().states,
                running = true,
            )
        }
        run =
            scope.launch {
                val lines = pushLines()
                mutableState.update { it.copy(pushes = lines) }
                // Each callback replaces just that step's entry: states {A, B} plus (A to s) keep
                // B and set A to s.
                TroubleshootRunner.run(checks()) { step, state ->
                    mutableState.update { it.copy(states = it.states + (step to state)) }
                }
                // Only reached when the runner returns; rerun and share are enabled again.
                mutableState.update { it.copy(running = false) }
            }
    }

    /** Re-reads only the finished rereading steps; the runner does not run a second time. */
    private fun rereadSettledSteps() {
        // Only Done steps count as settled; running or unreached steps stay with the runner.
        val settled = mutableState.value.states.filterValues { it is CheckState.Done }.keys
        // Example: settled {A, B} and rereading checks for A and C gives only A.
        val rereading = checks().filter { it.step.rereadOnReturn && it.step in settled }
        if (rereading.isEmpty()) return
        reread = scope.launch {
            for (check in rereading) {
                val verdict = TroubleshootRunner.verdictOf(check)
                mutableState.update { it.copy(states = it.states + (check.step to CheckState.Done(verdict))) }
            }
        }
    }

    private suspend fun pushLines(): List<String> =
        PushLogLines.of(pushLog.entries(), zone)

    /** A tap on the test notification while it is awaited passes that step. */
    private fun onTapped() {
        if (!mutableState.value.awaitsTap) return
        settleTestNotification(CheckVerdict.Passed("Die Testbenachrichtigung kam an und ließ sich antippen."))
    }

    private fun settleTestNotification(verdict: CheckVerdict) {
        mutableState.update {
            it.copy(states = it.states + (TroubleshootStep.TestNotification to CheckState.Done(verdict)))
        }
    }
}
