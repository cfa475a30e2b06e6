/*
 * Draws the first-run push setup screen from an OnboardingUiState and forwards every tap to
 * OnboardingCallbacks, so the caller decides when the step changes and what each action does. A
 * fixed intro comes first, then the state's headline and detail. A when over state.step then picks
 * that step's action buttons, and an optional battery section follows. The Fertig and Überspringen
 * buttons close the column on every step. Two optional error dialogs are composed outside the
 * scrolling column whenever their text in the state is non-null, and the tag constants let UI
 * tests find each button.
 */
package de.quavilin.pikopop.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.component.PikoButton

/**
 * Each tag goes on exactly one button through semantics, except ONBOARDING_PUSH_TAG, which both
 * the Push step button and the Result retry button use, so a test must know the step to know which
 * button it matched.
 */
internal const val ONBOARDING_PERMISSION_TAG = "onboarding-permission"
internal const val ONBOARDING_FDROID_TAG = "onboarding-fdroid"
internal const val ONBOARDING_PLAY_TAG = "onboarding-play"
internal const val ONBOARDING_RECHECK_TAG = "onboarding-recheck"
internal const val ONBOARDING_PUSH_TAG = "onboarding-push"
internal const val ONBOARDING_BATTERY_TAG = "onboarding-battery"
internal const val ONBOARDING_DONE_TAG = "onboarding-done"
internal const val ONBOARDING_SKIP_TAG = "onboarding-skip"

/**
 * First-run setup, one step at a time: permission → distributor → push opt-in → result.
 * Every step can be skipped.
 */
@Composable
fun OnboardingScreen(
    state: OnboardingUiState,
    callbacks: OnboardingCallbacks,
    modifier: Modifier = Modifier,
) {
    // verticalScroll comes before padding, so the padding is part of the scrolled content rather
    // than a fixed frame. rememberScrollState keeps the scroll offset across recompositions, which
    // matters when the detail and battery texts make the column taller than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Push einrichten",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Damit neue Nachrichten sofort ankommen, fehlen noch ein paar Schritte. " +
                "Du kannst sie überspringen und später unter „Du“ nachholen.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(22.dp))
        // Headline and detail are the only texts that change with the step; the title and intro
        // above are the same on every step.
        Text(
            text = state.headline,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = state.detail,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(14.dp))
        // Only the branch for the current step adds buttons between the detail text and the
        // battery section. The Result branch adds one only when offersRetry is true, and shows
        // nothing otherwise.
        when (state.step) {
            OnboardingStep.Permission -> {
                PikoButton(
                    text = "Benachrichtigungen erlauben",
                    onClick = callbacks.onPermissionRequested,
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { testTag = ONBOARDING_PERMISSION_TAG },
                )
            }
            OnboardingStep.Distributor -> {
                // Both store buttons pass a fixed address to onLinkOpened. Opening it, and putting
                // any failure text into state.linkProblem for the dialog below, is left to the
                // caller.
                PikoButton(
                    text = "ntfy bei F-Droid",
                    onClick = { callbacks.onLinkOpened("https://f-droid.org/packages/io.heckel.ntfy/") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { testTag = ONBOARDING_FDROID_TAG },
                )
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = { callbacks.onLinkOpened("https://play.google.com/store/apps/details?id=io.heckel.ntfy") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { testTag = ONBOARDING_PLAY_TAG },
                    shape = MaterialTheme.shapes.medium,
                ) { Text(OnboardingTexts.NTFY_PLAY) }
                Spacer(Modifier.height(8.dp))
                // The screen does not watch for installs itself, so after installing from a store
                // page the user taps this to let the caller detect the distributor again and
                // advance the step.
                OutlinedButton(
                    onClick = callbacks.onRecheck,
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { testTag = ONBOARDING_RECHECK_TAG },
                    shape = MaterialTheme.shapes.medium,
                ) { Text("Erneut prüfen") }
            }
            OnboardingStep.Push -> {
                PikoButton(
                    text = "Push einschalten",
                    onClick = callbacks.onPushEnabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { testTag = ONBOARDING_PUSH_TAG },
                )
            }
            OnboardingStep.Result -> {
                // Retry calls the same onPushEnabled callback as the Push step, so a retry runs
                // the same enabling path as the first attempt.
                if (state.offersRetry) {
                    PikoButton(
                        text = "Erneut versuchen",
                        onClick = callbacks.onPushEnabled,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { testTag = ONBOARDING_PUSH_TAG },
                    )
                }
            }
        }
        // The battery section is independent of state.step and appears on any step whenever
        // offersBatteryHint is true, below that step's buttons.
        if (state.offersBatteryHint) {
            Spacer(Modifier.height(22.dp))
            Text(
                text = "Akku-Optimierung",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = state.batteryDetail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = callbacks.onBatterySettingsRequested,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { testTag = ONBOARDING_BATTERY_TAG },
                shape = MaterialTheme.shapes.medium,
            ) { Text("Einstellungen öffnen") }
        }
        // Fertig and Überspringen are outside the step when, so the user can leave setup from any
        // step. Whether finishing and skipping differ is up to the two callbacks.
        Spacer(Modifier.height(28.dp))
        PikoButton(
            text = "Fertig",
            onClick = callbacks.onFinished,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = ONBOARDING_DONE_TAG },
        )
        Spacer(Modifier.height(6.dp))
        TextButton(
            onClick = callbacks.onSkipped,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = ONBOARDING_SKIP_TAG },
        ) { Text("Überspringen") }
    }
    // Both dialogs are composed after the Column, not inside it, so they are not part of the
    // scrolled content. Each shows only while its text is non-null, and if both texts are set,
    // both dialogs are composed. The OK button and a dismiss request both call
    // onLinkProblemDismissed, which has to clear the text, or the dialog is composed again on the
    // next recomposition.
    state.linkProblem?.let { problem ->
        AlertDialog(
            onDismissRequest = callbacks.onLinkProblemDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onLinkProblemDismissed) { Text("OK") }
            },
            title = { Text("Link lässt sich nicht öffnen") },
            text = {
                Text(
                    text = problem,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
        )
    }
    // The battery message has its own title; it is dismissed like the link problem.
    state.batteryProblem?.let { problem ->
        AlertDialog(
            onDismissRequest = callbacks.onLinkProblemDismissed,
            confirmButton = { TextButton(onClick = callbacks.onLinkProblemDismissed) { Text("OK") } },
            title = { Text(OnboardingTexts.BATTERY_HEADLINE) },
            text = { Text(text = problem, style = MaterialTheme.typography.bodyMedium) },
        )
    }
}
