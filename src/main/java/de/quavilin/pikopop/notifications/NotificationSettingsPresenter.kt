/*
 * Keeps the notification settings screen state in one state flow and changes it in response to
 * screen events, running slow work as coroutines on the given scope. Push registration state is
 * copied in by a collector started at construction. Rule edits go to the rule book: on success the
 * whole rule set is read again, and on failure a text is put into `problem`. The distributor
 * chooser is pure state, opened with the installed list and closed with null.
 */
package de.quavilin.pikopop.notifications

import de.quavilin.pikopop.core.matrix.model.KeywordWrite
import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.RuleSetRead
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Fallback problem text, used when a failed save carries no exception message.
 */
const val RULE_NOT_SAVED: String = "Die Einstellung konnte nicht gespeichert werden"

class NotificationSettingsPresenter(
    private val registrar: PushRegistrar,
    private val distributors: PushDistributors,
    private val ruleBook: NotificationRuleBook,
    private val scope: CoroutineScope,
) {
    /**
     * All changes go through `update`, which copies the current value, so concurrent coroutines
     * keep each other's fields.
     */
    private val states = MutableStateFlow(NotificationSettingsUiState())
    val state: StateFlow<NotificationSettingsUiState> = states.asStateFlow()

    init {
        // Mirror every push registration change into the UI state.
        scope.launch { registrar.state.collect { push -> states.update { it.copy(push = push) } } }
    }

    /**
     * Rules are read only after `refresh()` returns; until this or a successful edit runs, `rules`
     * stays in its initial Loading state.
     */
    fun onOpened() {
        scope.launch {
            registrar.refresh()
            loadRules()
        }
    }

    /**
     * Loading is set before the read starts, so `offersRulesRetry` turns false at once.
     */
    fun onRulesRetried() {
        states.update { it.copy(rules = RulesUiState.Loading) }
        scope.launch { loadRules() }
    }

    fun onPushEnabled() {
        scope.launch { registrar.enable() }
    }

    fun onPushDisabled() {
        scope.launch { registrar.disable() }
    }

    /**
     * In the state, only null means the chooser is closed; any list returned here, even an empty
     * one, means it is open.
     */
    fun onDistributorChooserOpened() {
        states.update { it.copy(choosing = distributors.installed()) }
    }

    fun onDistributorChooserDismissed() {
        states.update { it.copy(choosing = null) }
    }

    /**
     * The chooser closes at once, without waiting for the registration call.
     */
    fun onDistributorChosen(packageName: String) {
        states.update { it.copy(choosing = null) }
        scope.launch { registrar.chooseDistributor(packageName) }
    }

    // Einstellungsliste
    fun onDefaultModeChosen(direct: Boolean, mode: RoomNotifyMode) {
        // `rules` is left unchanged on failure; only `problem` is set.
        scope.launch {
            ruleBook.setDefaultMode(direct, mode)
                .onSuccess { loadRules() }
                .onFailure { err -> states.update { it.copy(problem = err.message ?: RULE_NOT_SAVED) } }
        }
    }

    fun onSwitchChanged(switch: NotifySwitch, enabled: Boolean) {
        scope.launch {
            ruleBook.setSwitch(switch, enabled)
                .onSuccess { loadRules() }
                .onFailure { err -> states.update { it.copy(problem = err.message ?: RULE_NOT_SAVED) } }
        }
    }

    // Keywordsliste
    fun onKeywordAdded(keyword: String) {
        scope.launch {
            // A refused keyword shows its reason to the user unchanged and does not reload the
            // rules.
            when (val result = ruleBook.addKeyword(keyword)) {
                KeywordWrite.Done -> loadRules()
                is KeywordWrite.Refused -> states.update { it.copy(problem = result.reason) }
            }
        }
    }

    fun onKeywordRemoved(ruleId: String) {
        scope.launch {
            when (val result = ruleBook.removeKeyword(ruleId)) {
                KeywordWrite.Done -> loadRules()
                is KeywordWrite.Refused -> states.update { it.copy(problem = result.reason) }
            }
        }
    }

    /**
     * Clears only the problem text and leaves the rules and push state as they are.
     */
    fun onProblemDismissed() = states.update { it.copy(problem = null) }

    /**
     * Each call replaces `rules` with a fresh read. If two reads overlap, the one that finishes
     * last wins.
     */
    private suspend fun loadRules() {
        val read = ruleBook.read()
        states.update {
            it.copy(
                rules = when (read) {
                    is RuleSetRead.Found -> RulesUiState.Loaded(read.rules)
                    is RuleSetRead.Failed -> RulesUiState.Failed(read.reason)
                    RuleSetRead.NoSession -> RulesUiState.NoSession
                },
            )
        }
    }
}
