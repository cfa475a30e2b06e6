/*
 * Holds composable lambdas that draw fixed German text. Their RowScope receiver lets them fill a
 * Material 3 button's content slot directly.
 */
package de.quavilin.pikopop.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button labels and dialog texts of the onboarding screen.
internal val ntfyGooglePlayLabel: @Composable RowScope.() -> Unit =
    { Text("ntfy bei Google Play", style = MaterialTheme.typography.labelLarge) }
internal val recheckLabel: @Composable RowScope.() -> Unit =
    { Text("Erneut prüfen", style = MaterialTheme.typography.labelLarge) }
internal val batterySettingsLabel: @Composable RowScope.() -> Unit =
    { Text("Akku-Einstellungen öffnen", style = MaterialTheme.typography.labelLarge) }
internal val laterLabel: @Composable RowScope.() -> Unit =
    { Text("Später", style = MaterialTheme.typography.labelLarge) }

/**
 * Has no RowScope receiver, so it fits a slot that takes a plain composable, such as a dialog
 * title.
 */
internal val linkProblemTitle: @Composable () -> Unit =
    { Text("Der Link lässt sich nicht öffnen", style = MaterialTheme.typography.titleLarge) }
/**
 * Uses the default text style, unlike the button labels above, which set labelLarge.
 */
internal val okLabel: @Composable RowScope.() -> Unit = { Text("Ok") }
