/*
 * Presents the troubleshoot screen on top of a TroubleshootSession that owns the run, fixes,
 * distributor choice and problems; most handlers just forward to it. Its own state flow starts
 * with platform data read at construction. Opening starts a session when none is active, mirrors
 * each session update into state, runs the platform-only check and starts reading the push log.
 * Sharing is only a flag set by onShareRequested and cleared by onShareHandled, and leaving
 * cancels the session and forgets the registrar's last failure.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushLog
import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar

import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Wie lange auf eine Registrierung gewartet wird. */
const val REGISTRATION_WAIT_MILLIS = 15_000L

internal class NotificationTroubleshootPresenter(
    private val checks: () -> List<TroubleshootCheck>,
    private val registrar: PushRegistrar,
    distributors: PushDistributors,
    private val rules: NotificationRuleBook,
    private val platform: TroubleshootPlatform,
    private val preferences: PushPreferences,
    private val sessionState: StateFlow<SessionState>,
    private val taps: TroubleshootTaps,
    private val pushLog: PushLog,
    private val zone: ZoneId = ZoneId.systemDefault(),
    scope: CoroutineScope,
) {
    /**
     * Built once at construction and shared by every handler, so all actions act on the same
     * session.
     */
    private val session = TroubleshootSession(scope, registrar, distributors)

    private val _state =
        MutableStateFlow(TroubleshootUiState(platformData = readPlatformData()))

    val state: StateFlow<TroubleshootUiState> = _state.asStateFlow()

    /**
     * refresh goes first so the session and its watcher exist before the platform check and the
     * log read.
     */
    fun onOpened() {
        refresh()
        checkPlatformOnly()
        loadPushLog()
    }

    fun onRerun() {
        session.rerun()
    }

    fun onFix(fix: TroubleshootFix) {
        session.fix(fix)
    }

    fun onDistributorChosen(packageName: String) {
        session.chooseDistributor(packageName)
    }

    fun onDistributorChooserDismissed() {
        session.dismissDistributorChooser()
    }

    fun onProblem(problem: String) {
        session.reportProblem(problem)
    }

    fun onProblemDismissed() {
        session.dismissProblem()
    }

    fun onTestNotificationMissing() {
        // Any shown problem is cleared before the missing notification is recorded.
        session.dismissProblem()
        session.testNotificationMissing()
    }

    fun onShareRequested() {
        _state.update { it.copy(shareRequested = true) }
    }

    fun onShareHandled() {
        // Returning current unchanged keeps an equal value, so the StateFlow emits nothing when no
        // share was pending.
        _state.update { current ->
            if (current.shareRequested) {
                current.copy(shareRequested = false)
            } else {
                current
            }
        }
    }

    /** Bricht die Sitzung ab und vergisst den letzten Fehlschlag der Registrierung. */
    fun onLeft() {
        session.cancel()
        registrar.forgetLastFailure()
    }

    private fun refresh() {
        // An active session is kept, so reopening neither restarts it nor adds a second watcher.
        if (session.isActive) {
            return
        }
        session.start(platformData = readPlatformData()) {
            CheckSessionPlan(checks = checks(), accountRegistered = session.id != null)
        }
        syncAccountGatedRows()
        // Without a session id there is nothing to watch, so refresh ends without a watcher.
        watchSession(session.id ?: return)
    }

    private fun readPlatformData(): PlatformData =
        PlatformData(
            appId = platform.appId(),
            registeredAt = preferences.registeredAtMillis(),
            distributorStatus = registrar.distributorStatus(),
        )

    private fun checkPlatformOnly() {
        session.runPlatform(platformData = readPlatformData()) {
            listOf(PlatformCheck(platform, preferences, registrar))
        }
    }

    private fun syncAccountGatedRows() {
        val pending = registrar.pendingRegistration()
        _state.update { current ->
            current.copy(pendingRegistration = pending)
        }
        // True only with an id and no pending registration; an id with a registration pending
        // gives false.
        session.accountRegistered = session.id != null && pending == null
    }

    private fun watchSession(id: TroubleshootSessionId) {
        // On each session update, platform data and, only while a probe is current, the probe
        // result are read before update, whose lambda may run more than once under contention.
        session.watchState(id) { items, currentProbe ->
            val data = readPlatformData()
            val probes = currentProbe?.let { readProbe(id) }
            _state.update { current ->
                current.copy(
                    platformData = data,
                    items = items.withProbe(probes),
                    runState = session.runState,
                    currentProbe = probes,
                )
            }
        }
    }

    private fun readProbe(id: TroubleshootSessionId): Boolean =
        rules.store(id).get(TroubleshootProbe.key) == TroubleshootProbe.echo

    private fun loadPushLog() {
        // Only success writes lines, so a failed read keeps the previous ones.
        pushLog.read(
            maximum = MAXIMUM_PUSH_LOG_ENTRIES,
            onSuccess = { entries ->
                _state.update { current ->
                    current.copy(pushLogLines = PushLogLines.of(entries, zone))
                }
            },
        )
    }
}
