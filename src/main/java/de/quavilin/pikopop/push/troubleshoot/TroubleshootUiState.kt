package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.push.DistributorApp

/**
 * What the troubleshooting dialog shows now: the state of each step, the
 * distributors on offer in [choosing], a report in [sharing] and a failed
 * repair in [problem]. Whether the sweep waits on the player's tap follows
 * from [states].
 */
data class TroubleshootUiState(
    val states: Map<TroubleshootStep, CheckState> =
        TroubleshootStep.entries.associateWith { CheckState.Waiting },
    val running: Boolean = false,
    val choosing: List<DistributorApp>? = null,
    val sharing: String? = null,
    val problem: String? = null,
    /** When each push arrived. */
    val pushes: List<String> = emptyList(),
) {
    /** True while the test notification waits for the player's tap. */
    val awaitsTap: Boolean
        get() = (states[TroubleshootStep.TestNotification] as? CheckState.Done)?.verdict is CheckVerdict.AwaitingUser
}
