/*
 * Renders the login screen from one AuthUiState snapshot and passes each user action back through
 * callbacks, so no auth logic runs here. LoginScreen lays out the header, the server field and
 * DiscoveryStatusLine. It then shows either PasswordForm or the continue button, depending on
 * state.offersPasswordForm, and finishes with SignInStatus and a notice. Only PasswordForm keeps
 * local state: the typed username and password, which it turns into a Password when the user
 * submits. Each testable element gets its tag through testTagged, so UI tests can find fields, the
 * status row and buttons by these constants.
 */
package de.quavilin.pikopop.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.LocalPikoStateColors
import de.quavilin.pikopop.core.matrix.model.Password

/** Test tags for the login screen's elements. */
const val LOGIN_SERVER_FIELD_TAG = "login-server-field"
/**
 * The status tag sits on the whole row in DiscoveryStatusLine, so a test that finds it reaches
 * both the optional spinner and the text.
 */
const val LOGIN_STATUS_TAG = "login-status"
const val LOGIN_USER_FIELD_TAG = "login-user-field"
const val LOGIN_SECRET_FIELD_TAG = "login-secret-field"
/**
 * This tag exists only while the password form is hidden, because the continue button is rendered
 * only in that branch.
 */
const val LOGIN_CONTINUE_TAG = "login-continue"
const val LOGIN_SUBMIT_TAG = "login-submit"
/**
 * The cancel button, and with it this tag, appears only while signIn is WaitingForBrowser.
 */
const val LOGIN_CANCEL_TAG = "login-cancel"

/**
 * The login screen: the app's wordmark, a greeting, the homeserver field with its discovery
 * status line, and either the browser sign-in button or the password form, depending on what
 * the homeserver offers.
 */
@Composable
fun LoginScreen(
    state: AuthUiState,
    onServerNameChanged: (String) -> Unit,
    onContinue: () -> Unit,
    onPasswordSignIn: (username: String, secret: Password) -> Unit,
    onRetry: () -> Unit,
    onErrorAcknowledged: () -> Unit,
    onCancelSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize gives the Column a bounded height, which the weighted Spacer further down needs
    // in order to push the notice to the bottom.
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(48.dp))
        PikoWordmark()
        Spacer(Modifier.height(16.dp))
        Text(
            "Willkommen\nbei Piko Pop",
            style = MaterialTheme.typography.displaySmall,
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Dein Homeserver, deine Leute, deine Sticker.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))

        // The field is controlled: it shows state.serverName and forwards each keystroke to
        // onServerNameChanged, so typed text appears only once the caller updates the state.
        // isError is true for Unreachable, NotAHomeserver and Unsupported, and false for Idle,
        // Resolving and Resolved.
        OutlinedTextField(
            value = state.serverName,
            onValueChange = onServerNameChanged,
            modifier = Modifier.fillMaxWidth().testTagged(LOGIN_SERVER_FIELD_TAG),
            label = { Text("Homeserver") },
            singleLine = true,
            shape = MaterialTheme.shapes.medium,
            isError = state.discovery.isFailure(),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(Modifier.height(8.dp))
        DiscoveryStatusLine(state.discovery)

        Spacer(Modifier.height(16.dp))
        // Both enabled flags, canSubmitPassword and canContinue, are read from the state as given.
        // This screen never derives them itself.
        if (state.offersPasswordForm) {
            PasswordForm(canSubmit = state.canSubmitPassword, onSubmit = onPasswordSignIn)
        } else {
            Button(
                onClick = onContinue,
                enabled = state.canContinue,
                modifier = Modifier.fillMaxWidth().testTagged(LOGIN_CONTINUE_TAG),
                shape = MaterialTheme.shapes.medium,
            ) {
                Text("Weiter")
            }
        }
        // Only Unreachable gets a retry button. NotAHomeserver and Unsupported show only their
        // status line.
        if (state.discovery is DiscoveryState.Unreachable) {
            TextButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                Text("Erneut versuchen")
            }
        }

        // Placed after both branches, so sign-in progress shows the same way for the password form
        // and the browser path.
        SignInStatus(state.signIn, onErrorAcknowledged, onCancelSignIn)

        Spacer(Modifier.height(24.dp))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "Matrix",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                "MAS/OIDC",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                "Sticker",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Takes all leftover height of the Column, which moves the notice below it to the bottom
        // edge. If the content is taller than the screen, it gets no space.
        Spacer(Modifier.weight(1f))
        // The notice is chosen from the same offersPasswordForm flag as the form branch above, so
        // its text always matches the sign-in path on screen.
        Text(
            text = if (state.offersPasswordForm) {
                "Dieser Homeserver kennt keine MAS-Anmeldung. Dein Passwort geht direkt an ihn und wird nirgends gespeichert."
            } else {
                "Piko Pop \u00f6ffnet deinen Browser f\u00fcr die Anmeldung. Passw\u00f6rter sieht die App nie."
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 18.dp),
        )
    }
}

/** Username + password + the sign-in button, shown only if the homeserver offers password sign-in. */
@Composable
private fun PasswordForm(canSubmit: Boolean, onSubmit: (String, Password) -> Unit) {
    // The username uses rememberSaveable and so survives activity recreation. The password uses
    // plain remember, so it is not written to saved instance state and is empty again after
    // recreation.
    var user by rememberSaveable { mutableStateOf("") }
    var secret by remember { mutableStateOf("") }
    OutlinedTextField(
        value = user,
        onValueChange = { user = it },
        modifier = Modifier.fillMaxWidth().testTagged(LOGIN_USER_FIELD_TAG),
        label = { Text("Benutzername") },
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
        ),
    )
    Spacer(Modifier.height(8.dp))
    OutlinedTextField(
        value = secret,
        onValueChange = { secret = it },
        modifier = Modifier.fillMaxWidth().testTagged(LOGIN_SECRET_FIELD_TAG),
        label = { Text("Passwort") },
        singleLine = true,
        shape = MaterialTheme.shapes.medium,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done,
        ),
    )
    Spacer(Modifier.height(12.dp))
    // The typed password is wrapped in Password only at click time, and the username is passed
    // exactly as typed. The fields keep their contents after submission. Whether the button is
    // enabled comes only from canSubmit, and this composable does not check the fields.
    Button(
        onClick = { onSubmit(user, Password(secret)) },
        enabled = canSubmit,
        modifier = Modifier.fillMaxWidth().testTagged(LOGIN_SUBMIT_TAG),
        shape = MaterialTheme.shapes.medium,
    ) {
        Text("Anmelden")
    }
}

/**
 * Discovery state as one status line: a spinner while resolving, a success colour when the
 * homeserver is reachable, and a German reason for each way discovery can fail.
 */
@Composable
private fun DiscoveryStatusLine(state: DiscoveryState) {
    val stateColors = LocalPikoStateColors.current
    // Used as an expression without else, so the compiler demands a branch for every
    // DiscoveryState subtype. For example, Unreachable with reason "timeout" yields "Server nicht
    // erreichbar · timeout" in the error colour. Resolved uses the success colour and Unsupported
    // the warning colour.
    val (text, color) = when (state) {
        DiscoveryState.Idle -> "Gib den Namen deines Homeservers ein" to MaterialTheme.colorScheme.onSurfaceVariant
        DiscoveryState.Resolving -> "Server wird gepr\u00fcft \u2026" to MaterialTheme.colorScheme.onSurfaceVariant
        is DiscoveryState.Resolved -> AuthMessages.reachable(state.info) to stateColors.success
        is DiscoveryState.Unsupported ->
            "Dieser Homeserver bietet weder MAS/OIDC noch die Anmeldung mit Passwort" to stateColors.warning
        is DiscoveryState.NotAHomeserver -> "Dort ist kein Matrix-Homeserver zu finden" to MaterialTheme.colorScheme.error
        is DiscoveryState.Unreachable -> "Server nicht erreichbar \u00b7 " + state.reason to
            MaterialTheme.colorScheme.error
    }
    Row(
        modifier = Modifier.fillMaxWidth().testTagged(LOGIN_STATUS_TAG),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner appears only while Resolving, sized 14dp with an 8dp gap before the text. In
        // every other state the text starts at the row's left edge.
        if (state is DiscoveryState.Resolving) {
            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, style = MaterialTheme.typography.bodySmall, color = color)
    }
}

/**
 * Sign-in progress under the submit button: a spinner while starting or exchanging, a wait line
 * with a cancel button while the browser works, and on failure the reason plus a dismiss.
 */
@Composable
private fun SignInStatus(
    signIn: SignInState,
    onErrorAcknowledged: () -> Unit,
    onCancelSignIn: () -> Unit,
) {
    // Every branch adds its own 12dp spacer. Any other SignInState falls into the else branch and
    // adds nothing, not even that spacer.
    when (signIn) {
        SignInState.Starting, SignInState.Exchanging -> {
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        }
        is SignInState.WaitingForBrowser -> {
            Spacer(Modifier.height(12.dp))
            Text(
                "Die Anmeldung l\u00e4uft im Browser weiter",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Cancelling only calls onCancelSignIn. The line stays until the caller moves signIn
            // out of WaitingForBrowser.
            TextButton(onClick = onCancelSignIn, modifier = Modifier.testTagged(LOGIN_CANCEL_TAG)) {
                Text("Abbrechen")
            }
        }
        is SignInState.Failed -> {
            Spacer(Modifier.height(12.dp))
            // The failure message is shown as delivered. OK only calls onErrorAcknowledged, so the
            // error stays visible until the caller changes signIn.
            Text(signIn.message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onErrorAcknowledged) { Text("OK") }
        }
        else -> { /* no status line */ }
    }
}

/**
 * Draws one glyph in displayLarge type, centred in a fixed 78dp box, so the header's height does
 * not depend on the glyph's size.
 */
@Composable
private fun PikoWordmark() {
    Box(
        modifier = Modifier.size(78.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "\uD83C\uDF61",
            style = MaterialTheme.typography.displayLarge,
            color = Color.Unspecified,
        )
    }
}

/**
 * Groups the three failure states of discovery. Its only use here is the isError flag of the
 * server field, so adding a failure subtype needs a matching entry here.
 */
private fun DiscoveryState.isFailure(): Boolean = this is DiscoveryState.Unreachable ||
    this is DiscoveryState.NotAHomeserver ||
    this is DiscoveryState.Unsupported

/** Attaches a semantics test tag so UI tests can find the element. */
private fun Modifier.testTagged(tag: String): Modifier = this.semantics { testTag = tag }
