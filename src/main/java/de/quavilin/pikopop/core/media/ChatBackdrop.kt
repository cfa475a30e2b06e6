package de.quavilin.pikopop.core.media

import androidx.compose.foundation.Image
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale

import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.designsystem.ChatPhoto
import de.quavilin.pikopop.core.designsystem.ChatPhotoTone
import de.quavilin.pikopop.core.designsystem.component.ChatPatternBackdrop

/** The wallpaper under the chat timeline: a photo, a pattern, or nothing. */
@Composable
fun ChatBackdrop(
    background: ChatBackground,
    modifier: Modifier = Modifier,
    /**
     * Photos only: overrides the photo's own brightness without re-decoding or re-blurring,
     * so a brightness slider can move the picture live. `null` keeps the photo's stored brightness.
     */
    liveBrightness: Float? = null,
) {
    when (background.shown) {
        // Nothing is composed for None, so the modifier is not applied either.
        ChatBackgroundKind.None -> Unit
        ChatBackgroundKind.Pattern -> {
            val scheme = MaterialTheme.colorScheme
            // Dark mode is inferred from the surface colour's luminance rather than a separate
            // setting, so the pattern marks follow whatever scheme is in effect.
            val darkTheme = scheme.surface.luminance() < 0.5f
            ChatPatternBackdrop(background.pattern, background.swatch.markColor(scheme, darkTheme), modifier)
        }
        // `shown` being Photo requires a photo to be present.
        ChatBackgroundKind.Photo -> {
            // A Photo background without a photo throws IllegalArgumentException here instead of
            // silently drawing nothing.
            val photo = requireNotNull(background.photo)
            ChatPhotoBackdrop(
                photo = photo,
                brightness = liveBrightness ?: photo.brightness,
                modifier = modifier,
            )
        }
    }
}

/** Draws the photo cropped to fill, tinted by a colour matrix for the given brightness. */
@Composable
private fun ChatPhotoBackdrop(
    photo: ChatPhoto,
    brightness: Float,
    modifier: Modifier,
) {
    // Reuse an already rendered bitmap for this path and blur synchronously when there is one.
    val warm = ChatBackdropImages.cached(photo.path, photo.blur)
    // Otherwise render it asynchronously and fill it in once it is ready.
    val image = produceState(warm, photo.path, photo.blur) {
        // Only the first composition uses warm. After that the state survives key changes, so a
        // new path or blur keeps showing the previous bitmap until the new render arrives.
        value = ChatBackdropImages.rendered(photo.path, photo.blur)
    }.value ?: return // the layer stays empty while the background decodes

    // The colour filter only has to be rebuilt when the brightness changes.
    val filter = remember(brightness) { ColorFilter.colorMatrix(ColorMatrix(ChatPhotoTone.matrix(brightness))) }
    Image(
        bitmap = image,
        contentDescription = null,
        modifier = modifier.graphicsLayer(),
        contentScale = ContentScale.Crop,
        colorFilter = filter,
        filterQuality = FilterQuality.High,
    )
}
