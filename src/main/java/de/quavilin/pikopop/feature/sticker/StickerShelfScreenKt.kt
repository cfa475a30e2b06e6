/*
 * Renders a shelf sticker's picture, choosing the animated file, a poster, the static file or a
 * disabled label pill from the sticker's paths, its animated flag, the caller's animate flag and a
 * stored autoplay setting.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.PikoSquircle

@Composable
private fun StickerArtwork(
    sticker: ShelfSticker,
    animate: Boolean,
    modifier: Modifier,
) {
    // Playback needs both this setting and the caller's animate flag; with either off, an animated
    // sticker falls through to its poster.
    val autoPlayAnimation = rememberSettingsPreference(SettingsStore.ANIMATED_STICKER_AUTOPLAY).value
    // Prefer the animated file, then the poster, then the static file; otherwise show a format pill.
    if (animate && autoPlayAnimation && sticker.isAnimated && sticker.localPath != null) {
        AnimatedWebpArtwork(localPath = sticker.localPath!!, modifier = modifier.fillMaxSize())
    } else if (sticker.posterPath != null) {
        FileArtwork(localPath = sticker.posterPath!!, modifier = modifier.fillMaxSize())
    } else if (sticker.localPath != null && !sticker.isAnimated) {
        // An animated file is never shown as a still, so an animated sticker without a poster
        // skips to the pills.
        FileArtwork(localPath = sticker.localPath!!, modifier = modifier.fillMaxSize())
    } else if (autoPlayAnimation && sticker.isAnimated) {
        // Neither pill receives the modifier, so pills are not stretched to fill the artwork area.
        KawaiiPill("Animiert", enabled = false, onClick = {})
    } else {
        // For example, an animated sticker with no poster and autoplay off reaches this branch.
        KawaiiPill("WEBP", enabled = false, onClick = {})
    }
}
