/*
 * Renders the notification settings screen from one UI state object and reports every user action
 * through a callbacks object. It keeps no state of its own apart from the scroll position and the
 * draft keyword text. NotificationSettingsScreen first shows the push status and its buttons, then
 * branches on the rules state. Only a loaded rule set reaches RuleSections, which draws the
 * default-mode chips, the mention and invite switches, and KeywordEditor. Two dialogs appear only
 * while their nullable state fields are set. Closing either one only fires a dismiss callback, so
 * the caller must clear that field before the dialog disappears.
 */
package de.quavilin.pikopop.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.component.PikoFilterChip
import de.quavilin.pikopop.core.designsystem.component.PikoListItem
import de.quavilin.pikopop.core.matrix.model.KeywordRule
import de.quavilin.pikopop.core.matrix.model.NotificationRuleSet
import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.push.NotificationModeText
import de.quavilin.pikopop.push.PushMessages
import de.quavilin.pikopop.push.PushState

/**
 * Test tags are attached through semantics so UI tests can find these controls. The enable and
 * disable push buttons share one tag because only one of them is composed at a time.
 */
internal const val NOTIFICATIONS_PUSH_TOGGLE_TAG = "notifications-push"
internal const val NOTIFICATIONS_DISTRIBUTOR_TAG = "notifications-distributor"
internal const val NOTIFICATIONS_PERMISSION_TAG = "notifications-permission"
internal const val NOTIFICATIONS_TROUBLESHOOT_TAG = "notifications-troubleshoot"
internal const val NOTIFICATIONS_RETRY_TAG = "notifications-retry"
internal const val NOTIFICATIONS_KEYWORD_INPUT_TAG = "notifications-keyword-input"

/** Benachrichtigungseinstellungen – stateless, alles über Callbacks. */
@Composable
fun NotificationSettingsScreen(
    state: NotificationSettingsUiState,
    callbacks: NotificationSettingsCallbacks,
    modifier: Modifier = Modifier,
) {
    // verticalScroll comes before padding, so the padding is part of the scrolled content rather
    // than a fixed frame around it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        SectionTitle("Push")
        Text(
            PushMessages.headline(state.push),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            PushMessages.detail(state.push),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only Off and NoDistributor offer enabling push. Every other PushState, whatever it
            // is, gets the disable button instead.
            if (state.push is PushState.Off || state.push is PushState.NoDistributor) {
                OutlinedButton(
                    onClick = callbacks.onPushEnabled,
                    modifier = Modifier.semantics { testTag = NOTIFICATIONS_PUSH_TOGGLE_TAG },
                    shape = MaterialTheme.shapes.medium,
                ) { Text("Push einschalten") }
            } else {
                OutlinedButton(
                    onClick = callbacks.onPushDisabled,
                    modifier = Modifier.semantics { testTag = NOTIFICATIONS_PUSH_TOGGLE_TAG },
                    shape = MaterialTheme.shapes.medium,
                ) { Text("Push ausschalten") }
            }
            // The distributor chooser button is shown in every push state, next to whichever
            // toggle was chosen above.
            OutlinedButton(
                onClick = callbacks.onDistributorChooserOpened,
                modifier = Modifier.semantics { testTag = NOTIFICATIONS_DISTRIBUTOR_TAG },
                shape = MaterialTheme.shapes.medium,
            ) { Text("App wechseln") }
        }
        // The permission button is composed only while the state says the notification permission
        // is still needed.
        if (state.needsNotificationPermission) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = callbacks.onPermissionRequested,
                modifier = Modifier.semantics { testTag = NOTIFICATIONS_PERMISSION_TAG },
                shape = MaterialTheme.shapes.medium,
            ) { Text("Berechtigung erteilen") }
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = callbacks.onTroubleshootOpened,
            modifier = Modifier.semantics { testTag = NOTIFICATIONS_TROUBLESHOOT_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text("Push klappt nicht?") }
        Spacer(Modifier.height(22.dp))
        // Exactly one branch renders per rules state. Only Failed offers a retry, and only Loaded
        // shows editable rules.
        when (val rules = state.rules) {
            RulesUiState.Loading -> Text(
                "Regeln werden gelesen …",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            RulesUiState.NoSession -> Text(
                "Kein Konto angemeldet.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            is RulesUiState.Failed -> {
                // The failure reason is shown verbatim in the error colour.
                Text(
                    rules.reason,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = callbacks.onRulesRetried,
                    modifier = Modifier.semantics { testTag = NOTIFICATIONS_RETRY_TAG },
                    shape = MaterialTheme.shapes.medium,
                ) { Text("Erneut versuchen") }
            }
            is RulesUiState.Loaded -> RuleSections(rules.rules, callbacks)
        }
        // The state field is copied into a local val so the null check smart-casts it inside the
        // dialog lambdas below.
        val choosing = state.choosing
        if (choosing != null) {
            AlertDialog(
                onDismissRequest = callbacks.onDistributorChooserDismissed,
                confirmButton = {
                    TextButton(onClick = callbacks.onDistributorChooserDismissed) {
                        // The confirm button only dismisses. Picking an app happens through the
                        // list buttons in the dialog body.
                        Text("Schließen")
                    }
                },
                title = { Text("Push-App wählen") },
                text = {
                    Column {
                        // An empty list shows the same detail text as the NoDistributor push
                        // state, and no app buttons follow.
                        if (choosing.isEmpty()) {
                            Text(
                                PushMessages.detail(PushState.NoDistributor),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // Each button passes its app's packageName to onDistributorChosen. The
                        // dialog stays open until the caller sets choosing back to null.
                        choosing.forEach { app ->
                            TextButton(
                                onClick = { callbacks.onDistributorChosen(app.packageName) },
                            ) { Text(app.label) }
                        }
                    }
                },
            )
        }
        // A non-null problem text becomes the body of an error dialog about a failed rule change.
        val problem = state.problem
        if (problem != null) {
            AlertDialog(
                onDismissRequest = callbacks.onProblemDismissed,
                confirmButton = {
                    TextButton(onClick = callbacks.onProblemDismissed) { Text("Schließen") }
                },
                title = { Text("Regel konnte nicht geändert werden") },
                text = { Text(problem, style = MaterialTheme.typography.bodyMedium) },
            )
        }
    }
}

/**
 * The Boolean passed to onDefaultModeChosen selects the target: false sets the group default and
 * true sets the direct chat default.
 */
@Composable
private fun RuleSections(rules: NotificationRuleSet, callbacks: NotificationSettingsCallbacks) {
    SectionTitle("Standard für Gruppen")
    ModeChips(
        selected = rules.groupDefault,
        onChosen = { callbacks.onDefaultModeChosen(false, it) },
    )
    Spacer(Modifier.height(18.dp))
    SectionTitle("Standard für Direktchats")
    ModeChips(
        selected = rules.directDefault,
        onChosen = { callbacks.onDefaultModeChosen(true, it) },
    )
    Spacer(Modifier.height(18.dp))
    SectionTitle("Erwähnungen und Einladungen")
    // One switch is drawn per NotifySwitch entry, in enum order. A switch that has no entry in the
    // map counts as off, because null == true is false. For example, a missing entry shows as
    // unchecked, and tapping it sends onSwitchChanged(switch, true). The checked value comes only
    // from rules, so the switch flips only after new rules arrive.
    NotifySwitch.entries.forEach { switch ->
        PikoListItem(
            leading = {},
            trailing = {
                Switch(
                    checked = rules.switches[switch] == true,
                    onCheckedChange = { callbacks.onSwitchChanged(switch, it) },
                )
            },
            headline = {
                Text(
                    NotificationModeText.switchName(switch),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            },
        )
    }
    Spacer(Modifier.height(18.dp))
    SectionTitle("Stichwörter")
    KeywordEditor(keywords = rules.keywords, callbacks = callbacks)
}

@Composable
private fun KeywordEditor(
    keywords: List<KeywordRule>,
    callbacks: NotificationSettingsCallbacks,
) {
    // The draft uses remember rather than rememberSaveable. It therefore survives recomposition
    // but is lost when the activity is recreated.
    var draft by remember { mutableStateOf("") }
    // Each rule's headline shows its keyword, falling back to its ruleId when the keyword is null.
    keywords.forEach { rule ->
        PikoListItem(
            leading = {},
            trailing = {
                if (rule.isEditable) {
                    // Removal is by ruleId and is offered only for editable rules.
                    TextButton(onClick = { callbacks.onKeywordRemoved(rule.ruleId) }) {
                        Text("Entfernen")
                    }
                }
            },
            headline = {
                Text(
                    rule.keyword ?: rule.ruleId,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                if (!rule.isEditable) {
                    // Non-editable rules get this note instead of a remove button.
                    Text(
                        "Von einem anderen Client gesetzt, hier nur sichtbar",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            },
        )
    }
    Spacer(Modifier.height(8.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the field take all the row width the add button leaves free.
        OutlinedTextField(
            value = draft,
            onValueChange = { draft = it },
            label = { Text("Neues Stichwort") },
            singleLine = true,
            modifier = Modifier
                .weight(1f)
                .semantics { testTag = NOTIFICATIONS_KEYWORD_INPUT_TAG },
        )
        // The draft is passed exactly as typed, including empty text. The field is then cleared
        // immediately, without waiting for any result from the callback.
        TextButton(
            onClick = {
                callbacks.onKeywordAdded(draft)
                draft = ""
            },
        ) { Text("Hinzufügen") }
    }
}

/**
 * One chip is drawn per RoomNotifyMode entry, and the chip equal to selected is highlighted.
 * Clicking any chip, including the already selected one, calls onChosen with that mode.
 */
@Composable
private fun ModeChips(selected: RoomNotifyMode, onChosen: (RoomNotifyMode) -> Unit) {
    // spacedBy(6.dp) stacks the chips vertically with a 6 dp gap, and fillMaxWidth spans the
    // screen width.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        RoomNotifyMode.entries.forEach { mode ->
            PikoFilterChip(
                selected = mode == selected,
                label = NotificationModeText.name(mode),
                onClick = { onChosen(mode) },
            )
        }
    }
}

/**
 * The label and its spacer are emitted straight into the caller's Column.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The gap belongs to the title, so every section header carries the same 6 dp space below it.
    Spacer(Modifier.height(6.dp))
}
