/*
 * Renders a notification troubleshooting screen from a TroubleshootUiState and passes every user
 * action to NotificationTroubleshootCallbacks, keeping no state of its own. A lazy column shows an
 * intro line, one row per TroubleshootStep in enum order, rerun and report buttons, and then the
 * recent push lines. Two dialogs are layered after it: the distributor chooser while
 * state.choosing is non-null, and an error dialog while state.problem is non-null. Each step row
 * takes its status word, colour, detail text and optional action buttons from the step's
 * CheckState and its verdict.
 */
package de.quavilin.pikopop.push.troubleshoot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.push.DistributorApp

/**
 * These test tags let UI tests find the rerun, share and "Kam nicht an" buttons through semantics
 * instead of through their German labels.
 */
internal const val TROUBLESHOOT_RERUN_TAG = "troubleshoot-rerun"
internal const val TROUBLESHOOT_SHARE_TAG = "troubleshoot-share"
internal const val TROUBLESHOOT_MISSING_TAG = "troubleshoot-missing"

@Composable
fun NotificationTroubleshootScreen(
    state: TroubleshootUiState,
    callbacks: NotificationTroubleshootCallbacks,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text(
                "Prüft Schritt für Schritt, ob Benachrichtigungen ankommen.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Keying by enum name keeps each row's identity stable across recompositions as states
        // change. A step with no entry in state.states shows as Waiting, so a partial map still
        // lists every step.
        items(TroubleshootStep.entries, key = { it.name }) { step ->
            val stepState = state.states[step] ?: CheckState.Waiting
            StepRow(
                step = step,
                state = stepState,
                awaitsTap = state.awaitsTap,
                callbacks = callbacks,
            )
        }

        item {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both buttons are disabled while state.running is true, so a rerun or a report
                // cannot start in the middle of a check.
                OutlinedButton(
                    onClick = callbacks.onRerun,
                    modifier = Modifier.semantics { testTag = TROUBLESHOOT_RERUN_TAG },
                    enabled = !state.running,
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Text("Neu prüfen")
                }
                OutlinedButton(
                    onClick = callbacks.onShareRequested,
                    modifier = Modifier.semantics { testTag = TROUBLESHOOT_SHARE_TAG },
                    enabled = !state.running,
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Text("Bericht erzeugen")
                }
            }
        }

        item {
            SectionHeading("Letzte Zustellungen")
        }
        // Push lines have no key, so these rows are identified by their position.
        items(state.pushes) { line ->
            Detail(text = line)
        }

        item {
            Spacer(Modifier.height(18.dp))
        }
    }

    // The dialogs sit outside the LazyColumn and appear only while their state field is non-null.
    // Dismissal only calls the callbacks, so a dialog stays on screen until the caller clears
    // choosing or problem.
    state.choosing?.let { candidates ->
        DistributorChooser(candidates = candidates, callbacks = callbacks)
    }

    state.problem?.let { message ->
        AlertDialog(
            onDismissRequest = callbacks.onProblemDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onProblemDismissed) { Text("Geht klar") }
            },
            title = { SectionHeading("Etwas hat nicht geklappt") },
            text = {
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
        )
    }
}

@Composable
private fun StepRow(
    step: TroubleshootStep,
    state: CheckState,
    awaitsTap: Boolean,
    callbacks: NotificationTroubleshootCallbacks,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "${step.title} · ${stateWord(state)}",
            style = MaterialTheme.typography.titleSmall,
            color = stateColour(state),
        )
        // Waiting and Running get no detail line because the status word in the title already says
        // it. Skipped names the step it waits for.
        when (state) {
            CheckState.Waiting, CheckState.Running -> Unit // Steht im Titel.
            is CheckState.Skipped -> Detail("Wartet auf „${state.waitsFor.title}“.")
            is CheckState.Done -> {
                val verdict = state.verdict
                Detail(verdict.finding)

                // Only Failed and Warning verdicts carry a fix. For example, a Failed verdict with
                // a fix yields one button labelled fix.label, which hands that same fix to onFix.
                val fix = when (verdict) {
                    is CheckVerdict.Failed -> verdict.fix
                    is CheckVerdict.Warning -> verdict.fix
                    else -> null
                }
                // The "Kam nicht an" button can appear only for the TestNotification step while
                // its verdict is AwaitingUser. The button row is laid out only if a fix or this
                // button may appear.
                val missingAfterTap = step == TroubleshootStep.TestNotification &&
                    verdict is CheckVerdict.AwaitingUser

                if (fix != null || missingAfterTap) {
                    Spacer(Modifier.height(6.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        if (fix != null) {
                            OutlinedButton(
                                onClick = { callbacks.onFix(fix) },
                                shape = MaterialTheme.shapes.medium,
                            ) { Text(fix.label) }
                        }
                        if (missingAfterTap) {
                            MissingButton(awaitsTap, callbacks)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MissingButton(
    awaitsTap: Boolean,
    callbacks: NotificationTroubleshootCallbacks,
) {
    // Even when missingAfterTap is true, nothing is drawn unless awaitsTap is set. In that case
    // the surrounding FlowRow can stay empty when there is also no fix.
    if (awaitsTap) {
        TextButton(
            onClick = callbacks.onTestNotificationMissing,
            modifier = Modifier.semantics {
                testTag = TROUBLESHOOT_MISSING_TAG
            },
        ) { Text("Kam nicht an") }
    }
}

@Composable
private fun SectionHeading(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurface,
    )
}

/**
 * Detail is internal, so other code in the module can use it for secondary text in bodySmall and
 * onSurfaceVariant.
 */
@Composable
internal fun Detail(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun DistributorChooser(
    candidates: List<DistributorApp>,
    callbacks: NotificationTroubleshootCallbacks,
) {
    AlertDialog(
        onDismissRequest = callbacks.onDistributorChooserDismissed,
        confirmButton = {
            TextButton(onClick = callbacks.onDistributorChooserDismissed) {
                Text("Abbrechen")
            }
        },
        title = { SectionHeading("Verteiler wählen") },
        text = {
            Column {
                // With no candidates, the dialog shows a hint instead of buttons, and only
                // Abbrechen remains. Each candidate button passes its packageName, not its label,
                // to onDistributorChosen.
                if (candidates.isEmpty()) {
                    Text(
                        "Kein UnifiedPush-Verteiler installiert, zum Beispiel ntfy.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                candidates.forEach { app ->
                    TextButton(
                        onClick = { callbacks.onDistributorChosen(app.packageName) },
                    ) { Text(app.label) }
                }
            }
        },
    )
}

/**
 * Maps each CheckState to the German status word shown after the step title. The inner when has no
 * else branch, so it must cover every CheckVerdict type.
 */
private fun stateWord(state: CheckState): String = when (state) {
    CheckState.Waiting -> "wartet"
    CheckState.Running -> "läuft …"
    is CheckState.Skipped -> "übersprungen"
    is CheckState.Done -> when (state.verdict) {
        is CheckVerdict.Passed -> "in Ordnung"
        is CheckVerdict.Warning -> "Warnung"
        is CheckVerdict.Failed -> "Fehler"
        is CheckVerdict.AwaitingUser -> "wartet auf dich"
    }
}

/**
 * Colour comes only from a Done verdict: Failed uses error, Warning uses tertiary and Passed uses
 * primary. Waiting, Running and Skipped make the safe cast yield null, and AwaitingUser matches no
 * branch, so all of these fall back to onSurface.
 */
@Composable
private fun stateColour(state: CheckState): Color = when ((state as? CheckState.Done)?.verdict) {
    is CheckVerdict.Failed -> MaterialTheme.colorScheme.error
    is CheckVerdict.Warning -> MaterialTheme.colorScheme.tertiary
    is CheckVerdict.Passed -> MaterialTheme.colorScheme.primary
    else -> MaterialTheme.colorScheme.onSurface
}
