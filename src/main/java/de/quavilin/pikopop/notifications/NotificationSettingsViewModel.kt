/*
 * A Hilt ViewModel that builds one presenter on `viewModelScope`, so the presenter's coroutines,
 * including its push state collector, are cancelled when the ViewModel is cleared. Each public
 * method forwards to the presenter unchanged, and the rule book comes from the injected
 * repository.
 */
package de.quavilin.pikopop.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Passes the user's actions to the [NotificationSettingsPresenter] and exposes the resulting state.
 */
@HiltViewModel
class NotificationSettingsViewModel @Inject constructor(
    registrar: PushRegistrar,
    distributors: PushDistributors,
    repository: PushRepository,
) : ViewModel() {

    /**
     * The presenter is built with the ViewModel, so it starts tracking push state before
     * `onOpened` is called.
     */
    private val presenter =
        NotificationSettingsPresenter(registrar, distributors, repository.notificationRules, viewModelScope)
    /**
     * The presenter's own flow is exposed as is; the ViewModel keeps no state of its own.
     */
    val state: StateFlow<NotificationSettingsUiState> = presenter.state

    /**
     * Refreshes push registration, then loads the rules.
     */
    fun onOpened() = presenter.onOpened()

    fun onRulesRetried() = presenter.onRulesRetried()

    fun onPushEnabled() = presenter.onPushEnabled()

    fun onPushDisabled() = presenter.onPushDisabled()

    fun onDistributorChooserOpened() = presenter.onDistributorChooserOpened()

    fun onDistributorChooserDismissed() = presenter.onDistributorChooserDismissed()

    /**
     * Closes the chooser and registers with the chosen distributor package.
     */
    fun onDistributorChosen(packageName: String) = presenter.onDistributorChosen(packageName)

    /**
     * Sets the default mode, for direct chats when [direct] is true, otherwise for group chats.
     */
    fun onDefaultModeChosen(direct: Boolean, mode: RoomNotifyMode) = presenter.onDefaultModeChosen(direct, mode)

    /**
     * On success the rules are read again; on failure the error text appears in `state.problem`.
     */
    fun onSwitchChanged(switch: NotifySwitch, enabled: Boolean) = presenter.onSwitchChanged(switch, enabled)

    fun onKeywordAdded(keyword: String) = presenter.onKeywordAdded(keyword)

    /**
     * `ruleId` identifies the keyword rule to remove, not the keyword text itself.
     */
    fun onKeywordRemoved(ruleId: String) = presenter.onKeywordRemoved(ruleId)

    /**
     * Clears only the problem text.
     */
    fun onProblemDismissed() = presenter.onProblemDismissed()
}
