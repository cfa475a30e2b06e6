package de.quavilin.pikopop.notifications

import de.quavilin.pikopop.core.matrix.model.NotificationRuleSet

/**
 * Everything the rules screen can be in.
 */
sealed interface RulesUiState {
    /** No session is available yet. */
    data object NoSession : RulesUiState

    /** Fetching the rules. */
    data object Loading : RulesUiState

    /** The rules have been loaded. */
    data class Loaded(val rules: NotificationRuleSet) : RulesUiState

    /** The fetch failed, with the reason to show. */
    data class Failed(val reason: String) : RulesUiState
}
