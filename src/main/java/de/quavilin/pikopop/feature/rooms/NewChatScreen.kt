package de.quavilin.pikopop.feature.rooms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.component.PikoButton
import de.quavilin.pikopop.core.designsystem.component.PikoListItem
import de.quavilin.pikopop.core.matrix.model.UserMatch
import de.quavilin.pikopop.core.media.MatrixAvatar

/** Test tags of the new-chat screen. */
const val NEW_CHAT_INPUT_TAG = "new-chat-input"
const val NEW_CHAT_START_TAG = "new-chat-start"

/**
 * „Neuer Chat": eine Zeile für Matrix-ID oder Name, die Vorschläge der Benutzersuche darunter
 * und die Start-Schaltfläche. Der Zustand entscheidet, was gilt; der Screen zeigt es nur.
 */
@Composable
fun NewChatScreen(
    state: NewChatUiState,
    onInputChanged: (String) -> Unit,
    onMatchChosen: (UserMatch) -> Unit,
    onStart: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(20.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Zurück") }
            Text(
                NewChatTexts.TITLE,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        Spacer(Modifier.height(12.dp))
        val problem = state.inputProblem
        OutlinedTextField(
            value = state.input,
            onValueChange = onInputChanged,
            modifier = Modifier.fillMaxWidth().semantics { testTag = NEW_CHAT_INPUT_TAG },
            enabled = !state.starting,
            label = { Text(NewChatTexts.INPUT_LABEL) },
            placeholder = { Text(NewChatTexts.INPUT_PLACEHOLDER) },
            isError = problem != null,
            supportingText = problem?.let { { Text(it) } },
            singleLine = true,
            shape = MaterialTheme.shapes.medium,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done,
            ),
        )
        state.searchProblem?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            items(state.matches, key = { it.userId }) { match ->
                PikoListItem(
                    onClick = { onMatchChosen(match) },
                    leading = { MatrixAvatar(match.displayName ?: match.userId, match.avatarUrl) },
                ) {
                    match.displayName?.let {
                        Text(it, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
                    }
                    Text(match.userId, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        state.error?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(8.dp))
        }
        PikoButton(
            text = state.startLabel,
            onClick = onStart,
            modifier = Modifier.fillMaxWidth().semantics { testTag = NEW_CHAT_START_TAG },
            enabled = state.canStart,
        )
    }
}
