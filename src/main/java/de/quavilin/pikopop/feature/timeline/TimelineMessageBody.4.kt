package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.MxcImage

/**
 * Symbol and text share one color, 6dp apart and vertically centered.
 */
@Composable
private fun DescribedBody(symbol: String, description: String, color: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(symbol, color = color, style = MaterialTheme.typography.bodyMedium)
        Text(description, color = color, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Bilderbubble: Solange [veiled] gilt, steckt das Bild hinter einem Schleier
 * ([VeiledImage]). Fehler bleiben als Hinweis mit Neu-anzeigen-Knopf stehen.
 * Sonst ist das Bild antippbar und öffnet die Vollansicht ([onOpen]).
 */
@Composable
private fun ImageBody(
    image: MessageContent.Image,
    color: Color,
    veiled: Boolean,
    onReveal: () -> Unit,
    onOpen: () -> Unit,
) {
    val source = image.source
    // A missing source or unsupported MIME type shows text and returns before any state is
    // remembered.
    if (source == null || !MediaSizing.canDisplay(image.mimeType)) {
        DescribedBody("🖼", "Bild kann nicht angezeigt werden", color)
        return
    }
    // Ein Zähler pro MXC-Adresse, den „Neu anzeigen" hochzählt.
    var retryKey by remember(source.mxcUri) { mutableStateOf(0) }
    // Both states are keyed on the MXC address, so a new source starts at retryKey 0 and not
    // failed.
    var failed by remember(source.mxcUri) { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        when {
            // Noch nicht aufgedeckt: Schleier statt Bild.
            veiled -> VeiledImage(image, source, onReveal)
            // Veiled is checked first, so a failed image stays veiled until revealed.
            failed -> {
                DescribedBody("🖼", "Bild konnte nicht geladen werden", color)
                // Clearing failed switches back to the AsyncImage branch, which loads the image
                // again.
                TextButton(
                    onClick = {
                        failed = false
                        retryKey += 1
                    },
                ) { Text("Neu anzeigen") }
            }
            else ->
                AsyncImage(
                    model = MxcImage(source),
                    contentDescription = image.caption ?: "Bild",
                    contentScale = ContentScale.Crop,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(MediaSizing.aspectRatio(image.width, image.height))
                            .clip(MaterialTheme.shapes.medium)
                            // Klick oder Tasten-Aktivierung öffnet das Bild.
                            .clickable(onClick = onOpen)
                            .semantics {
                                // retryKey is read only here, so each retry gives the image a new
                                // test tag, e.g. "image-0" becomes "image-1" after one retry.
                                testTag = "image-$retryKey"
                            },
                    onError = {
                        failed = true
                    },
                )
        }
        // The caption appears under every branch; blank captions are skipped.
        image.caption?.takeIf { it.isNotBlank() }?.let { BodyText(it, color) }
    }
}
