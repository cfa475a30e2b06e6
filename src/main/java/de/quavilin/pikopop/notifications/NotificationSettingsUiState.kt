package de.quavilin.pikopop.notifications

import de.quavilin.pikopop.core.matrix.model.NotificationRuleSet
import de.quavilin.pikopop.push.DistributorApp
import de.quavilin.pikopop.push.PushState

/**
 * Everything that notification settings can show.
 */
data class NotificationSettingsUiState(
    val push: PushState = PushState.Unknown,
    val rules: RulesUiState = RulesUiState.Loading,
    /** Open while the list of distributors is on screen. */
    val choosing: List<DistributorApp>? = null,
    /** Text of a problem to show the user, or null when there is none. */
    val problem: String? = null,
) {
    /**
     * True when push is registered but the system does not permit notifications.
     */
    val needsNotificationPermission: Boolean
        get() = (push as? PushState.Registered)?.notificationsPermitted == false

    /**
     * Offered only when loading the rules failed.
     */
    val offersRulesRetry: Boolean
        get() = rules is RulesUiState.Failed

    /**
     * Null unless rules is RulesUiState.Loaded, so it is also null while the rules are loading and
     * after loading failed.
     */
    val loadedRules: NotificationRuleSet?
        get() = (rules as? RulesUiState.Loaded)?.rules
}
