package de.quavilin.pikopop.core.matrix.model

/**
 * Outcome of reading the master push rule.
 *
 * [NoSession] when no active session. [Open] when notifications are delivered
 * normally. [Muted] when the master rule mutes notifications. [Failed] for
 * other failures.
 */
sealed interface MasterRuleRead {
    /**
     * NoSession is separate from Failed so callers can tell signed-out from read errors.
     */
    data object NoSession : MasterRuleRead
    data object Open : MasterRuleRead
    data object Muted : MasterRuleRead
    data class Failed(val reason: String) : MasterRuleRead
}
