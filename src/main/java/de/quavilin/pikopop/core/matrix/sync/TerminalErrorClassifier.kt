package de.quavilin.pikopop.core.matrix.sync

/**
 * Classifies a raw sync error reason as terminal (the sync cannot resume without a new
 * login) or recoverable. Recoverable markers take precedence, so a resumable error is
 * never misclassified as terminal.
 */
internal object TerminalErrorClassifier {
    fun isTerminal(reason: String): Boolean {
        // Checked first, so a reason containing both "503" and "M_UNKNOWN_TOKEN" counts as
        // recoverable.
        if (recoverableMarkers.any { reason.contains(it, ignoreCase = true) }) return false
        return terminalMarkers.any { reason.contains(it, ignoreCase = true) }
    }

    /**
     * Substring, case-insensitive matching: "timeout" also covers "gateway timeout" and "Timeout".
     */
    private val recoverableMarkers = listOf(
        "502", "503", "504", "bad gateway", "gateway timeout", "service unavailable",
        "timeout", "connection reset", "unable to resolve host", "M_LIMIT_EXCEEDED",
    )
    private val terminalMarkers = listOf(
        "M_UNKNOWN_TOKEN", "unknown token", "invalid_grant", "token has been revoked",
        "M_MISSING_TOKEN",
    )
}
