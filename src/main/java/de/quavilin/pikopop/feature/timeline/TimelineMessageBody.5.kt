package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.BlurhashPreview
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.MxcImage

// Translucent backdrop and text colour of the "tap to reveal" label on the veil.
private val veilScrim = Color(0x8C000000)
private val veilInk = Color(0xFFF5F5F5)

@Composable
fun VeiledImage(
    content: MessageContent.Image,
    source: MediaRef,
    onReveal: () -> Unit,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(MediaSizing.aspectRatio(content.width, content.height)),
) {
    // Keyed on the media URI and hash so the decode runs only when these change, not on every
    // recomposition. A null result falls through to the thumbnail branch below.
    val placeholder = remember(source.mxcUri, content.blurhash) {
        BlurhashPreview.of(content.blurhash, content.width, content.height)
    }
    val context = LocalContext.current
    val thumbnailRef = content.thumbnailSource ?: source
    // The whole box is the tap target. Both images pass a null description, so screen readers
    // announce the box's description and the label.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onReveal)
            .semantics(mergeDescendants = false) {
                contentDescription = "Bild, unkenntlich gemacht, zum Anzeigen antippen"
            },
        contentAlignment = Alignment.Center,
    ) {
        if (placeholder != null) {
            Image(
                bitmap = placeholder,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.Low,
            )
        } else {
            // Without a blurhash, load a tiny 8x8 thumbnail as the blurred stand-in.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(MxcImage(thumbnailRef, MediaThumbnail(8, 8)))
                    .size(8)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.Low,
            )
        }
        // Declared after the image so it draws on top, centred by the box's alignment.
        Text(
            text = "Antippen zum Anzeigen",
            modifier = Modifier
                .clip(MaterialTheme.shapes.small)
                .background(veilScrim)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            color = veilInk,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
