/*
 * Models reading a notification rule set: found rules, no session, or a failure reason.
 */
package de.quavilin.pikopop.core.matrix.model

/** Ergebnis des Regelwerk-Lesens. */
sealed interface RuleSetRead {
    data class Found(val rules: NotificationRuleSet) : RuleSetRead
    data object NoSession : RuleSetRead
    data class Failed(val reason: String) : RuleSetRead
}
