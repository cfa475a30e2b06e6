package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.media.AnimationSite
import de.quavilin.pikopop.core.media.StickerImage
import de.quavilin.pikopop.core.media.StickerPresentation

@Composable
private fun StickerArtwork(
    sticker: ShelfSticker,
    animate: Boolean,
    modifier: Modifier,
) {
    val ref = MediaRef(sticker.mxcUri, sticker.sourceJson)
    val presentation = StickerPresentation.of(ref, sticker.mimeType, sticker.sizeBytes)
    // Artwork animates only when both the caller's flag and the presentation's own animate flag
    // are true; Fallback shows no image.
    when (presentation) {
        is StickerPresentation.Artwork -> StickerImage(
            ref,
            sticker.shortcode,
            animate = animate && presentation.animate,
            modifier,
            animationSite = AnimationSite.Grid,
        )
        is StickerPresentation.Fallback -> Box(modifier = modifier, contentAlignment = Alignment.Center) {
            // The shortcode stands in for the artwork, centered in the same modifier bounds so the
            // layout slot keeps its size.
            Text(
                text = sticker.shortcode,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
