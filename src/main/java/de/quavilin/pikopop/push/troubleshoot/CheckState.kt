package de.quavilin.pikopop.push.troubleshoot

/** What a stage looks like in the list, as opposed to what it found. */
sealed interface CheckState {
    /** Not reached yet. */
    data object Waiting : CheckState

    /** On it right now. */
    data object Running : CheckState

    /** Waiting on another stage, which [waitsFor] names. */
    data class Skipped(val waitsFor: TroubleshootStep) : CheckState

    /** Finished, with its verdict. */
    data class Done(val verdict: CheckVerdict) : CheckState
}
