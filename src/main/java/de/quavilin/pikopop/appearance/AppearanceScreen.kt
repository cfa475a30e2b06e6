/*
 * Renders the appearance settings as one vertically scrolling, stateless column. Every value shown
 * comes in as a parameter, and every tap only calls the matching callback, so the caller must pass
 * the updated appearance or switch value back in before the change becomes visible. The brightness
 * options come from the enum, and the theme options come from the given list. Test tags come from
 * the constants and from brightnessTag, so UI tests can find each control.
 */
package de.quavilin.pikopop.appearance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoAppearance
import de.quavilin.pikopop.core.designsystem.PikoBrightness
import de.quavilin.pikopop.core.designsystem.PikoTheme
import de.quavilin.pikopop.core.designsystem.PikoThemeId
import de.quavilin.pikopop.core.designsystem.component.PikoThemeSwatch

/** Stable test tag for the close affordance. */
internal const val APPEARANCE_BACK_TAG: String = "appearance-back"

/** Stable test tag for the switch that hides unknown timeline events. */
internal const val APPEARANCE_UNKNOWN_EVENTS_TAG: String = "appearance-unknown-events"

/** Stable test tag for opening the chat-background screen. */
internal const val APPEARANCE_CHAT_BACKGROUND_TAG: String = "appearance-chat-background"

/** Stable test tag for the brightness option [brightness]. */
internal fun brightnessTag(brightness: PikoBrightness): String =
    "brightness-${brightness.name.lowercase()}"

/** User-facing label for [brightness]. */
internal fun brightnessLabel(brightness: PikoBrightness): String =
    when (brightness) {
        // The when is used as an expression, so it must cover every enum entry; adding a
        // brightness value will not compile until it gets a label here.
        PikoBrightness.System -> "System"
        PikoBrightness.Light -> "Hell"
        PikoBrightness.Dark -> "Dunkel"
    }

/**
 * The appearance settings screen: an entry to the chat background, a toggle for
 * unknown timeline events, a brightness choice and a theme picker.
 */
@Composable
fun AppearanceScreen(
    appearance: PikoAppearance,
    themes: List<PikoTheme>,
    systemDark: Boolean,
    onThemeChosen: (PikoThemeId) -> Unit,
    onBrightnessChosen: (PikoBrightness) -> Unit,
    onOpenChatBackground: () -> Unit,
    hideUnknownEvents: Boolean,
    onHideUnknownEventsChanged: (Boolean) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // verticalScroll is applied before padding, so the 20dp padding sits inside the scrolled
    // content and scrolls with it rather than staying fixed around the viewport.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Only calls onBack; the screen holds no navigation state of its own.
        TextButton(
            onClick = onBack,
            modifier = Modifier.semantics { testTag = APPEARANCE_BACK_TAG },
        ) {
            Text("Zurück", style = MaterialTheme.typography.labelLarge)
        }
        // The headline uses the onSurface color, while the section titles below use
        // onSurfaceVariant.
        Text(
            text = "Erscheinungsbild",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )

        // The tagged full-width button only calls onOpenChatBackground; the chat background itself
        // is not edited on this screen.
        OutlinedButton(
            onClick = onOpenChatBackground,
            shape = MaterialTheme.shapes.medium,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .semantics { testTag = APPEARANCE_CHAT_BACKGROUND_TAG },
        ) {
            Text("Chat-Hintergrund", style = MaterialTheme.typography.labelLarge)
        }

        // Toggle for hiding timeline events the app cannot render (e.g. polls, calls).
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The weight makes the label column take all width the switch leaves, so a long
            // description wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Unbekannte Ereignisse ausblenden",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text =
                        "Blendet im Chatverlauf aus, was Piko Pop nicht anzeigen kann, " +
                            "etwa Umfragen oder Anrufe.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The checked state comes only from hideUnknownEvents; a toggle stays unchanged until
            // the caller passes in the new value.
            Switch(
                checked = hideUnknownEvents,
                onCheckedChange = onHideUnknownEventsChanged,
                modifier = Modifier.semantics { testTag = APPEARANCE_UNKNOWN_EVENTS_TAG },
            )
        }

        Text(
            text = "Helligkeit",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Each brightness option is a full-width FilterChip stacked vertically with 8dp gaps,
        // instead of placing the chips in a row.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips follow enum declaration order, and any chip whose value equals
            // appearance.brightness is drawn selected; for Dark the test tag becomes
            // "brightness-dark".
            PikoBrightness.entries.forEach { brightness ->
                FilterChip(
                    selected = appearance.brightness == brightness,
                    onClick = { onBrightnessChosen(brightness) },
                    label = { Text(brightnessLabel(brightness), style = MaterialTheme.typography.labelLarge) },
                    shape = MaterialTheme.shapes.small,
                    modifier = Modifier.fillMaxWidth().semantics { testTag = brightnessTag(brightness) },
                )
            }
        }

        Text(
            text = "Thema",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Swatches follow the order of the themes list, and an empty list leaves only the heading.
        themes.forEach { theme ->
            val dark = appearance.isDark(systemDark)
            // The dark flag is computed the same way for every theme, from appearance and
            // systemDark, so all swatches preview in the same mode. A swatch is selected when its
            // id matches appearance.themeId; if no id matches, none is selected.
            PikoThemeSwatch(
                theme = theme,
                dark = dark,
                selected = theme.id == appearance.themeId,
                onClick = { onThemeChosen(theme.id) },
            )
        }
    }
}
