/*
 * Shows the security verification flow from a single VerificationUiState and passes every user
 * action to a VerificationCallbacks, keeping no state of its own. VerificationScreen picks exactly
 * one body from an ordered list of conditions, so when several flags are true the earliest one
 * wins. The cancelled and entry states share the recovery-key button from RecoveryKeyChoice, and
 * the compare state uses EmojiGrid. Any error text is added below whichever body is shown,
 * together with a button to acknowledge it.
 */
package de.quavilin.pikopop.feature.security

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.component.SecureWindow
import de.quavilin.pikopop.core.matrix.model.VerificationStep

/**
 * Test tag of the verification screen's root column.
 */
const val VERIFICATION_SCREEN_TAG = "verification-screen"

/**
 * Shows one verification state at a time: verified, emojis to compare, an incoming request,
 * waiting, cancellation, the state check, or the entry choice with the recovery-key option.
 */
@Composable
fun VerificationScreen(
  state: VerificationUiState,
  callbacks: VerificationCallbacks,
  modifier: Modifier = Modifier
) {
  SecureWindow()
  // safeDrawingPadding comes before padding(20.dp), so the 20 dp are added inside the system-bar
  // insets rather than overlapping them.
  Column(
    modifier = modifier
      .fillMaxSize()
      .safeDrawingPadding()
      .semantics { testTag = VERIFICATION_SCREEN_TAG }
      .padding(20.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The back button sits to the left of the title in every state and calls onBack.
      TextButton(onClick = callbacks.onBack) { Text("\u2190") }
      Text(
        text = "Verifizierung",
        style = MaterialTheme.typography.titleLarge,
        color = MaterialTheme.colorScheme.onSurface
      )
    }
    Spacer(Modifier.height(16.dp))
    // Copying incoming into a local lets Kotlin smart-cast it to non-null in branch 3, which a
    // direct read of state.incoming would not reliably allow.
    val incoming = state.incoming
    // Only the first matching condition is rendered. For example, if canCompare is true and an
    // incoming request also exists, the emojis are shown and the request stays hidden until
    // canCompare turns false.
    when {
      // 1) This session, or the other user being verified, is verified.
      state.verified -> {
        Text(text = "✅", style = MaterialTheme.typography.displaySmall)
        Text(
          text = if (state.verifiesAnotherUser) "${state.targetUserId} ist jetzt verifiziert" else "Diese Sitzung ist jetzt verifiziert",
          style = MaterialTheme.typography.titleMedium,
          color = MaterialTheme.colorScheme.onSurface,
          textAlign = TextAlign.Center
        )
      }

      // 2) Emojis are ready to compare.
      state.canCompare -> {
        Text(
          text = "Vergleiche die Emojis mit deiner anderen Sitzung",
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))
        EmojiGrid(state)
        Spacer(Modifier.height(20.dp))
        Button(onClick = callbacks.onMatch, modifier = Modifier.fillMaxWidth()) {
          Text("Stimmen überein")
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = callbacks.onMismatch, modifier = Modifier.fillMaxWidth()) {
          Text("Stimmen nicht überein")
        }
      }

      // 3) Another session asks to verify this one.
      incoming != null -> {
        // When deviceDisplayName is null, the device ID is used as the name, so the ID then
        // appears twice, once here and once in the small text below.
        Text(
          text = "„${incoming.deviceDisplayName ?: incoming.deviceId}“ möchte diese Sitzung verifizieren",
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurface,
          textAlign = TextAlign.Center
        )
        Text(
          text = incoming.deviceId,
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(16.dp))
        Button(onClick = callbacks.onAcceptIncoming, modifier = Modifier.fillMaxWidth()) {
          Text("Verifizierung annehmen")
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = callbacks.onDeclineIncoming, modifier = Modifier.fillMaxWidth()) {
          Text("Ablehnen")
        }
      }

      // 4) Waiting for the other side.
      state.confirming -> Text(
        text = "Bestätigt … die andere Sitzung muss die Emojis auch bestätigen.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center
      )
      state.running -> Text(
        text = "Warte auf die andere Sitzung …",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
      )

      // 5) Cancelled.
      state.step == VerificationStep.Cancelled -> {
        Text(
          text = "Die Verifizierung wurde abgebrochen. Diese Sitzung bleibt unverifiziert.",
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = callbacks.onStart, modifier = Modifier.fillMaxWidth()) {
          Text("Erneut versuchen")
        }
        RecoveryKeyChoice(state, callbacks)
      }

      // 6) The security state is still being determined.
      state.stateIsBeingDetermined -> {
        Text(
          text = "Piko Pop prüft gerade den Sicherheitszustand …",
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        // This button is always disabled, so onStart never fires from it. It only shows where the
        // re-check action will sit.
        Button(onClick = callbacks.onStart, enabled = false, modifier = Modifier.fillMaxWidth()) {
          Text("Neu prüfen")
        }
      }

      // 7) Entry state: start verification or use the recovery key.
      else -> {
        if (state.verifiesAnotherUser) {
          Text(
            text = "${state.targetUserId} verifizieren",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
          )
          Spacer(Modifier.height(12.dp))
        }
        // The hint is optional. With a null choiceHint, no text and no spacer are emitted.
        state.choiceHint?.let {
          Text(
            text = it,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
          )
          Spacer(Modifier.height(12.dp))
        }
        // The start button appears only when verifying another user or when emoji comparison is
        // offered. The emoji label takes precedence, so verifying another user with
        // offersEmojiComparison true reads "Emojis vergleichen". If both flags are false and no
        // recovery key is offered, the body can be empty apart from the hint.
        if (state.verifiesAnotherUser || state.offersEmojiComparison) {
          Button(
            onClick = callbacks.onStart,
            enabled = state.canStart,
            modifier = Modifier.fillMaxWidth()
          ) {
            // enabled follows canStart, so the button can be visible but not clickable.
            Text(if (state.offersEmojiComparison) "Emojis vergleichen" else "Verifizierung starten")
          }
        }
        RecoveryKeyChoice(state, callbacks)
      }
    }
    // The error is shown under any body, even the verified one. Clearing it depends on the caller
    // reacting to onErrorAcknowledged.
    state.error?.let { error ->
      Spacer(Modifier.height(16.dp))
      Text(
        text = error,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.error
      )
      TextButton(onClick = callbacks.onErrorAcknowledged) { Text("OK") }
    }
  }
}

/**
 * Emits nothing at all, not even the spacer, when offersRecoveryKey is false, so callers can
 * invoke it unconditionally without leaving a gap.
 */
@Composable
private fun RecoveryKeyChoice(state: VerificationUiState, callbacks: VerificationCallbacks) {
  if (!state.offersRecoveryKey) return
  Spacer(Modifier.height(8.dp))
  Button(onClick = callbacks.onEnterRecoveryKey, modifier = Modifier.fillMaxWidth()) {
    Text("Mit Recovery-Key entsperren")
  }
}

@Composable
private fun EmojiGrid(state: VerificationUiState) {
  // Emojis in a wrapping row, each symbol above its description; the decimals are shown
  // when there are no emojis.
  Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
    // FlowRow moves cells to a new line as the width runs out. It is still composed when there are
    // no emojis, in which case it only contributes empty space.
    FlowRow(
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      state.emojis.forEach { emoji ->
        Column(modifier = Modifier.width(72.dp), horizontalAlignment = Alignment.CenterHorizontally) {
          Text(text = emoji.symbol, style = MaterialTheme.typography.headlineMedium)
          Text(
            text = emoji.description,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
          )
        }
      }
    }
    // Decimals are a fallback only. If emojis exist, the decimals are not shown even when present.
    // If both lists are empty, the grid is blank while the match and mismatch buttons remain.
    if (state.emojis.isEmpty() && state.decimals.isNotEmpty()) {
      Text(
        text = state.decimals.joinToString(" — "),
        style = MaterialTheme.typography.headlineSmall,
        color = MaterialTheme.colorScheme.onSurface
      )
    }
  }
}
