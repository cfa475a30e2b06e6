/*
 * Holds the fixed German texts of the login screen as top-level composable lambdas that callers
 * pass straight into label and content slots. Field labels use the shared pikoMonoTextStyle.
 * Button texts use labelLarge from the current MaterialTheme and take a RowScope receiver, which
 * matches the content slot of Material3 buttons.
 */
package de.quavilin.pikopop.feature.auth

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle

internal val homeserverLabel: @Composable () -> Unit = @Composable {
    Text(text = "HOMESERVER", style = pikoMonoTextStyle)
}

internal val continueButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Weiter zur Anmeldung", style = MaterialTheme.typography.labelLarge)
}

internal val retryButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Erneut versuchen", style = MaterialTheme.typography.labelLarge)
}

/**
 * The FlowRowScope receiver ties this to a FlowRow. Each emoji is its own Text, so the row can
 * wrap between emojis.
 */
internal val emojiRow: @Composable FlowRowScope.() -> Unit = @Composable {
    // The list order sets the left-to-right display order.
    listOf("🍡", "🐰", "🫧", "🍓", "🌙").forEach { emoji ->
        Text(
            text = emoji,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}

internal val usernameLabel: @Composable () -> Unit = @Composable {
    Text(text = "BENUTZERNAME", style = pikoMonoTextStyle)
}

internal val passwordLabel: @Composable () -> Unit = @Composable {
    Text(text = "PASSWORT", style = pikoMonoTextStyle)
}

internal val loginButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Anmelden", style = MaterialTheme.typography.labelLarge)
}

internal val cancelLoginButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Anmeldung abbrechen", style = MaterialTheme.typography.labelLarge)
}

internal val restartLoginButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Anmeldung erneut starten", style = MaterialTheme.typography.labelLarge)
}
