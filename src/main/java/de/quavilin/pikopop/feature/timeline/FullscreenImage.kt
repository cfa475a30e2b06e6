package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.component.PikoIconButton
import de.quavilin.pikopop.core.designsystem.component.PikoIconTone
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MxcImage

/** Nearly opaque black behind the full-screen picture. */
private val fullscreenScrim = Color(0xF2000000)

/** Box behind the caption of a full-screen picture: ink on this is `captionInk`. */
private val captionScrim = Color(0xB3000000)

/** Caption ink on `captionScrim`: light, since the scrim is black. */
private val captionInk = Color(0xFFF5F5F5)

internal const val FULLSCREEN_CLOSE_LABEL: String = "Vollbild schließen"
internal const val FULLSCREEN_SAVE_LABEL: String = "Bild auf dem Gerät speichern"
internal const val FULLSCREEN_IMAGE_LABEL: String = "Bild im Vollbild"

/**
 * Shows an image message on its own in a full-screen dialog, with buttons to save and close it
 * and its caption, if any, at the bottom.
 *
 * Pinch to zoom, drag to pan, double tap to toggle the zoom. Nothing is shown if the image has
 * no source.
 */
@Composable
fun FullscreenImage(
    image: MessageContent.Image,
    onClose: () -> Unit,
    onSave: (MessageContent.Image) -> Unit,
) {
    // Without a source nothing is composed, not even the dialog, so onClose is never called from
    // here.
    val source = image.source ?: return
    // Keyed on the mxc URI, so showing another image starts again unzoomed.
    var zoom by remember(source.mxcUri) { mutableStateOf(ImageZoom()) }
    // Stays zero until the first layout pass reports the size of the full-window box.
    var frame by remember(source.mxcUri) { mutableStateOf(IntSize.Zero) }
    // A blank caption counts as none: no caption box, and the fixed label becomes the content
    // description.
    val caption = image.caption?.takeIf { it.isNotBlank() }

    Dialog(
        onDismissRequest = onClose,
        // Fill the whole window instead of the platform's default dialog width.
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The size of this box is the frame that bounds zoom and pan.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(fullscreenScrim)
                .onSizeChanged { frame = it },
        ) {
            AsyncImage(
                model = MxcImage(source),
                contentDescription = caption ?: FULLSCREEN_IMAGE_LABEL,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(source.mxcUri) {
                        detectTapGestures(onDoubleTap = { zoom = zoom.toggled() })
                    }
                    // Zoom and pan are limited by the size of the frame.
                    .pointerInput(source.mxcUri) {
                        // The pinch is applied before the pan, so the pan works on the zoom this
                        // same event has just produced. The centroid and rotation are ignored.
                        detectTransformGestures { _, pan, zoomChange, _ ->
                            zoom = zoom
                                .pinchedBy(zoomChange, frame.width.toFloat(), frame.height.toFloat())
                                .pannedBy(pan.x, pan.y, frame.width.toFloat(), frame.height.toFloat())
                        }
                    }
                    .graphicsLayer(
                        scaleX = zoom.scale,
                        scaleY = zoom.scale,
                        translationX = zoom.offsetX,
                        translationY = zoom.offsetY,
                    ),
                // The full picture, nothing cropped.
                contentScale = ContentScale.Fit,
            )

            // Composed after the image, so the buttons draw above it and get touches first, even
            // when the image is zoomed.
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .safeDrawingPadding()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                PikoIconButton(
                    icon = PikoIcons.Download,
                    contentDescription = FULLSCREEN_SAVE_LABEL,
                    onClick = { onSave(image) },
                    tone = PikoIconTone.Overlay,
                )
                PikoIconButton(
                    icon = PikoIcons.Close,
                    contentDescription = FULLSCREEN_CLOSE_LABEL,
                    onClick = onClose,
                    tone = PikoIconTone.Overlay,
                )
            }

            // Caption on a scrim of its own at the bottom.
            if (caption != null) {
                // Composed last, so it stays readable above a zoomed image. The safe-drawing
                // padding keeps it clear of system bars.
                Text(
                    text = caption,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .safeDrawingPadding()
                        .padding(14.dp)
                        .fillMaxWidth()
                        .clip(MaterialTheme.shapes.medium)
                        .background(captionScrim)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = captionInk,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
