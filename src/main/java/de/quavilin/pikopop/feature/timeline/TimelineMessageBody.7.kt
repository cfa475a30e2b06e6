package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import de.quavilin.pikopop.core.media.MxcImage

/** Dunkles, halbtransparentes Overlay hinter dem Label auf verhüllten Medien. */
private val veilScrim = Color(0x8C000000)

/** Helle Tinte fürs Verhüllen-Label auf dunklem Grund. */
private val veilInk = Color(0xFFF5F5F5)

/**
 * Ungeöffnetes, verhülltes Video: stark verkleinertes Poster (oder neutrale Fläche) mit
 * "Antippen zum Anzeigen"-Label. Ein Tap darauf ruft [onReveal] auf.
 */
@Composable
fun VeiledVideo(
    item: VideoItemState,
    onReveal: () -> Unit,
    frame: Modifier = Modifier.fillMaxWidth().aspectRatio(item.aspectRatio),
) {
    val context = LocalContext.current
    // Read once into a local so the null check and the use inside it see the same value.
    val poster: MediaRef? = item.poster
    Box(
        modifier = frame
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onReveal)
            .semantics(mergeDescendants = false) {
                contentDescription = "Video, unkenntlich gemacht, zum Anzeigen antippen"
            },
        contentAlignment = Alignment.Center,
    ) {
        // With no poster, only the surfaceVariant fill shows behind the label.
        if (poster != null) {
            // The poster is requested as an 8x8 thumbnail and decoded at size 8, then stretched
            // with Crop and low filtering, so only a coarse blur of colours shows; a larger size
            // would make the content recognisable.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(MxcImage(poster, MediaThumbnail(8, 8)))
                    .size(8)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.Low,
            )
        }
        // Declared after the image, so the Box draws it on top; the scrim keeps the light text
        // readable over any poster colours.
        Text(
            text = "Antippen zum Anzeigen",
            color = veilInk,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier
                .clip(MaterialTheme.shapes.small)
                .background(veilScrim)
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}
