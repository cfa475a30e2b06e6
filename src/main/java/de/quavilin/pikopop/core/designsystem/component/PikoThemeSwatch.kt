/*
 * Draws a tappable preview card for one theme, taking its light or dark palette and state colors
 * once at the top of PikoThemeSwatch. The card shows the theme label with four color dots, two
 * sample chat bubbles and a status line, whose text and color follow selected. Dot and Bubble are
 * private helpers that draw only a filled circle or a padded rounded box. themeSwatchTag builds
 * the same tag the card sets in its semantics, so tests can find a swatch from its theme.
 */
package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoTheme
import de.quavilin.pikopop.core.designsystem.PikoShapes
import de.quavilin.pikopop.core.designsystem.PikoTypography

/** Test tag for each selectable color-theme swatch: `theme-<id.lowercase()>`. */
public fun themeSwatchTag(theme: PikoTheme): String =
    "theme-${theme.id.name.lowercase()}"

/**
 * Selectable preview card for one [PikoTheme].
 *
 * `dark` selects which palette set is rendered. Selected state is conveyed by a thicker
 * primary outline and an "Ausgewählt" label.
 */
@Composable
public fun PikoThemeSwatch(
    theme: PikoTheme,
    dark: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both lookups take the same dark flag, so every color on the card comes from one mode and
    // changing dark recolors the whole card.
    val palette = theme.palette(dark)
    val stateColors = theme.stateColors(dark)
    // The modifier order matters. clip comes before background, so the paper fill takes the large
    // shape, and the border reuses that shape. clickable comes before padding, so the tap area
    // covers the padded edge while padding only insets the children.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(PikoShapes.large)
                .background(palette.paper)
                .border(
                    width = if (selected) 3.dp else 1.dp,
                    color = if (selected) palette.primary.color else palette.line,
                    shape = PikoShapes.large,
                )
                .clickable(onClick = onClick)
                .semantics { testTag = themeSwatchTag(theme) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(theme.label, color = palette.ink, style = PikoTypography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Dot(palette.primary.color)
                Dot(palette.secondary.color)
                Dot(palette.tertiary.color)
                // The fourth dot takes the success color from stateColors, not from the palette.
                Dot(stateColors.success)
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Bubble(background = palette.bubbleIn, textColor = palette.ink, text = "Hallo!")
            // The primary bubble uses the primary color with its paired onColor, so the card
            // previews that text contrast.
            Bubble(
                background = palette.primary.color,
                textColor = palette.primary.onColor,
                text = "Hi!",
            )
        }
        // This line uses the same selected flag as the border, so the outline and this line always
        // change together.
        Text(
            if (selected) "Ausgewählt" else "Zum Ausprobieren tippen",
            color = if (selected) palette.primary.color else palette.ink2,
            style = PikoTypography.labelSmall,
        )
    }
}

@Composable
private fun Dot(color: Color) {
    // The fixed 18 dp keeps all four dots the same size whatever their color.
    Box(modifier = Modifier.size(18.dp).clip(CircleShape).background(color))
}

@Composable
private fun Bubble(
    background: Color,
    textColor: Color,
    text: String,
) {
    Box(
        modifier =
            Modifier
                .clip(PikoShapes.medium)
                .background(background)
                .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(text, color = textColor, style = PikoTypography.bodySmall)
    }
}
