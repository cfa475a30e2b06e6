package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MxcImage

// Video message: a playable preview with a play overlay, or a veiled preview,
// followed by the label and the optional caption.
@Composable
private fun VideoBody(
    video: MessageContent.Video,
    color: Color,
    veiled: Boolean,
    onReveal: () -> Unit,
    onOpen: () -> Unit,
) {
    // Keyed on the message, so VideoItem.of runs again only when the video changes, not on every
    // recomposition.
    val state = remember(video) { VideoItem.of(video) }
    // Unplayable videos show only the fallback line, with no label or caption.
    if (!state.playable) {
        DescribedBody("🎬", "Dieses Video kann Piko Pop nicht abspielen", color)
        return
    }

    // A local copy lets the null check below smart-cast the poster to non-null, which a property
    // read from another class may not allow.
    val poster = state.poster
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (veiled) {
            VeiledVideo(state = state, onReveal = onReveal)
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(state.aspectRatio)
                    .clip(MaterialTheme.shapes.medium)
                    .background(color.copy(alpha = 0.18f))
                    .clickable(onClick = onOpen)
                    .semantics { contentDescription = "Video, im Vollbild abspielen, ${state.description}" },
                contentAlignment = Alignment.Center,
            ) {
                if (poster != null) {
                    // Uses the same aspect ratio as the frame, so Crop fills it edge to edge. No
                    // description here because the frame's semantics already describe the video.
                    AsyncImage(
                        model = MxcImage(poster),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(state.aspectRatio),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Declared after the poster so the play button draws on top of it.
                // RoundedCornerShape(50) means 50 percent corners, so the 52dp square becomes a
                // circle.
                Box(
                    Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(50))
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.72f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = PikoIcons.Play,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
        Text(text = state.label, color = color, style = pikoMonoTextStyle)
        // Blank captions are skipped entirely.
        video.caption?.takeIf { it.isNotBlank() }?.let { BodyText(it, color) }
    }
}
