/*
 * Draws the recovery-key screen from one RecoveryUiState snapshot and sends every user action to a
 * RecoveryCallbacks lambda, keeping no screen state of its own apart from the remembered coroutine
 * scope used for copying. Whether generatedKey is set decides between the one-time key display and
 * the restore and set-up form. The progress label, the error text and the confirmation dialog are
 * each drawn on their own, whichever of those two blocks is shown. Nothing changes on screen until
 * the caller recomposes with new state.
 */
package de.quavilin.pikopop.feature.security

import android.content.ClipData
import android.content.ClipDescription
import android.os.PersistableBundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.draw.clip
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.designsystem.component.SecureWindow
import kotlinx.coroutines.launch

/**
 * Applied through semantics to the root column, so UI tests can find the screen's node by this
 * tag.
 */
const val RECOVERY_SCREEN_TAG = "recovery-screen"

/**
 * Recovery key screen: shows a newly generated key once, restores from an entered key,
 * and asks for confirmation of reset or disable in a dialog.
 */
@Composable
fun RecoveryScreen(
    state: RecoveryUiState,
    callbacks: RecoveryCallbacks,
    modifier: Modifier = Modifier,
) {
    SecureWindow()
    // Modifier order matters: safe-drawing insets are applied first, so the tagged node and the
    // 20dp inner padding both sit inside the system bars.
    Column(
        modifier = modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .semantics { testTag = RECOVERY_SCREEN_TAG }
            .padding(20.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button is disabled while canLeaveKeyScreen is false. No BackHandler is
            // installed in this composable, so this flag does not gate system back here.
            TextButton(
                onClick = callbacks.onBack,
                enabled = state.canLeaveKeyScreen,
            ) { Text("Zurück") }
            Text(
                "Wiederherstellung",
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))

        val generated = state.generatedKey
        // While a generated key is present, the whole restore form and its restoreMessage are
        // hidden. The entered text stays in state even though it is not shown.
        if (generated != null) {
            GeneratedKeyBlock(value = generated.value, onAcknowledged = callbacks.onKeyAcknowledged)
        } else {
            // Restore and set-up section, shown while no new key is on display.
            Text(
                "Mit dem Wiederherstellungsschlüssel liest du deinen Verlauf auf einem neuen Gerät.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.height(14.dp))
            // This field is fully controlled. It shows state.entered and changes only when the
            // caller stores the value passed to onEnteredChanged, so input that the callback
            // ignores never appears.
            OutlinedTextField(
                value = state.entered,
                onValueChange = callbacks.onEnteredChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Schlüssel") },
                textStyle = pikoMonoTextStyle,
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Restore is gated by canRestore, while set-up below is gated only by busy. For
            // example, with an empty entry and busy false, set-up can be enabled while restore is
            // not.
            Button(
                onClick = callbacks.onRestore,
                enabled = state.canRestore,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Gespeicherte History wiederherstellen") }
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedButton(
                onClick = callbacks.onSetUp,
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Neuer Schlüssel erzeugen") }
            // This is only a hint pointing back to the key field; it adds no separate action.
            if (state.offersEnteringExistingKey) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "Für dieses Konto gibt es schon ein Backup. Gib den bestehenden Schlüssel oben ein.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            val message = state.restoreMessage
            if (message != null) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        // These lines are outside the if/else, so the progress label appears under either the
        // generated key or the restore form.
        val progress = state.uploadProgressLabel
        if (progress != null) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                progress,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        val error = state.error
        if (error != null) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                error,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
            // OK only reports the acknowledgement. The error text stays visible until the caller
            // sets state.error to null.
            TextButton(onClick = callbacks.onErrorAcknowledged) { Text("OK") }
        }
    }

    // The dialog is outside the Column, so it opens over either branch. Tapping outside, pressing
    // back and the cancel button all call onConfirmationDismissed, so the caller cannot tell them
    // apart. A null confirmationMessage shows as empty body text.
    val confirmation = state.pendingConfirmation
    if (confirmation != null) {
        AlertDialog(
            onDismissRequest = callbacks.onConfirmationDismissed,
            title = {
                Text(
                    when (confirmation) {
                        // The when is used as an expression, so it must be exhaustive. Adding a
                        // new RecoveryConfirmation case will not compile until it gets a title
                        // here.
                        RecoveryConfirmation.Reset -> "Neuen Schlüssel erzeugen?"
                        RecoveryConfirmation.Disable -> "Wiederherstellung abschalten?"
                    },
                    style = MaterialTheme.typography.titleLarge,
                )
            },
            text = {
                Text(
                    state.confirmationMessage.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = callbacks.onConfirmed) { Text("Bestätigen") }
            },
            dismissButton = {
                TextButton(onClick = callbacks.onConfirmationDismissed) { Text("Abbrechen") }
            },
        )
    }
}

/**
 * Shows the key in monospace with a copy button and an acknowledgement button. The key leaves this
 * block only by being copied. Only onAcknowledged reports back to the caller.
 */
@Composable
private fun GeneratedKeyBlock(value: String, onAcknowledged: () -> Unit) {
    val clipboard = LocalClipboard.current
    // setClipEntry suspends, so copying runs in this scope. The scope is cancelled when the block
    // leaves composition, for example after acknowledgement, which can cut off a copy that is
    // still in progress.
    val scope = rememberCoroutineScope()
    Text(
        "Schreib diesen Schlüssel auf. Er wird nur einmal gezeigt und liegt nicht auf diesem Gerät.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        text = value,
        style = pikoMonoTextStyle,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(14.dp),
    )
    Spacer(modifier = Modifier.height(10.dp))
    OutlinedButton(
        onClick = {
            scope.launch {
                // The key goes to the clipboard under this label, marked sensitive so that the
                // system's preview hides it; nothing here removes it again.
                clipboard.setClipEntry(
                    ClipEntry(
                        ClipData.newPlainText("Wiederherstellungsschlüssel", value).apply {
                            // This assigns a new extras bundle to the clip's description, and the
                            // sensitive flag is its only entry.
                            description.extras = PersistableBundle().apply {
                                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                            }
                        },
                    ),
                )
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Kopieren") }
    Spacer(modifier = Modifier.height(8.dp))
    // Copying does not count as acknowledgement. Only this button calls onAcknowledged.
    Button(
        onClick = onAcknowledged,
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Ich habe den Schlüssel aufgeschrieben") }
}
