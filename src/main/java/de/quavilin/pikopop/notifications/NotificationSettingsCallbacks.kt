package de.quavilin.pikopop.notifications

import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode

/**
 * The events the notification settings screen reports to its host.
 */
data class NotificationSettingsCallbacks(
    val onPushEnabled: () -> Unit,
    val onPushDisabled: () -> Unit,
    val onDistributorChooserOpened: () -> Unit,
    val onDistributorChooserDismissed: () -> Unit,
    val onDistributorChosen: (packageName: String) -> Unit,
    val onPermissionRequested: () -> Unit,
    val onRulesRetried: () -> Unit,
    val onDefaultModeChosen: (forDirectChats: Boolean, mode: RoomNotifyMode) -> Unit,
    val onSwitchChanged: (NotifySwitch, enabled: Boolean) -> Unit,
    val onKeywordAdded: (String) -> Unit,
    val onKeywordRemoved: (ruleId: String) -> Unit,
    val onProblemDismissed: () -> Unit,
    val onTroubleshootOpened: () -> Unit,
)
