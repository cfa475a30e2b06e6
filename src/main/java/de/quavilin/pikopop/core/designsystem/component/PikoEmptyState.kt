/*
 * Centred empty-screen message: a column with an optional large emoji, then a title and a
 * subtitle, in the theme's text styles.
 */
package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A centred note for a screen with nothing to show: an optional [illustration] emoji, [title] and [subtitle]. */
@Composable
fun PikoEmptyState(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    illustration: String? = null,
) {
    // spacedBy with CenterVertically puts 8.dp between the items and centres the whole group
    // within the 32.dp-padded screen.
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Without an illustration, no row is emitted, so the title moves up with no extra gap.
        if (illustration != null) Text(illustration, style = MaterialTheme.typography.displaySmall)
        Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}
