package de.quavilin.pikopop.push.troubleshoot

/**
 * The outcome of a single troubleshooting check.
 *
 * - [Passed] - the check succeeded. A short [finding] describes what was verified.
 * - [Warning] - the check completed but something is suboptimal. The optional [fix]
 *   offers a remedy.
 * - [Failed] - the check failed. The optional [fix] offers a remedy the user can act on.
 */
sealed interface CheckVerdict {
    /**
     * Every verdict carries a finding, so callers can show its text without matching on the
     * variant.
     */
    val finding: String

    /**
     * Passed has no fix field; only Warning and Failed carry one, and it may be null.
     */
    data class Passed(override val finding: String) : CheckVerdict

    data class Warning(
        override val finding: String,
        val fix: TroubleshootFix?,
    ) : CheckVerdict

    data class Failed(
        override val finding: String,
        val fix: TroubleshootFix?,
    ) : CheckVerdict

    /**
     * The check needs the user to do something before it can be evaluated; [finding]
     * describes what is expected.
     */
    data class AwaitingUser(
        override val finding: String,
    ) : CheckVerdict
}
