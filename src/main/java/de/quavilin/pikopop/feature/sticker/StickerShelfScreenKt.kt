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
private fun StickerDialogTitle(sticker: ShelfSticker) {
    // Long shortcodes stay on one line and are cut with an ellipsis.
    Text(
        ":${sticker.shortcode}:",
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun StickerDialogContent(sticker: OpenedSticker,shelfSticker:ShelfSticker,callbacks: StickerShelfCallbacks,busy:Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(168.dp)
                    .clip(PikoSquircle)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            StickerArtwork(
                shelfSticker,
                animate = true,
                modifier = Modifier.fillMaxSize().padding(8.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            sticker.packLabel,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (shelfSticker.hidden) {
            Text(
                "Im Sticker-Wähler versteckt",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (sticker.canDelete) {
            Spacer(Modifier.height(6.dp))
            OutlinedButton(
                onClick = callbacks.onStickerDeleteRequested,
                enabled = !busy,
                colors =
                    ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
            ) { Text("Löschen") }
        }
    }
}

@Composable
private fun StickerDialogCloseButton(callbacks: StickerShelfCallbacks) {
    TextButton(onClick = callbacks.onStickerClosed) { Text("Schließen") }
}

@Composable
private fun StickerDialogHideButton(callbacks: StickerShelfCallbacks, shelfSticker: ShelfSticker) {
    // One button both hides and unhides. The label follows the current hidden state and the
    // callback only receives the key.
    TextButton(onClick = { callbacks.onStickerHiddenToggled(shelfSticker.key) }) {
        Text(if (shelfSticker.hidden) "Wieder zeigen" else "Verstecken")
    }
}

@Composable
private fun StickerDeleteDialog(
    sticker: OpenedSticker,
    deleting: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    AlertDialog(
        onDismissRequest = callbacks.onStickerDeleteDismissed,
        title = { Text("Aus der lokalen Ablage löschen?") },
        text = { Text(ShelfTexts.deleteQuestion(sticker.sticker.shortcode, sticker.packLabel)) },
        confirmButton = {
            TextButton(
                onClick = callbacks.onStickerDeleteConfirmed,
                enabled = !deleting,
                colors =
                    ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
            ) { Text("Löschen") }
        },
        dismissButton = { StickerDeleteDismissButton(callbacks) },
    )
}

@Composable
private fun StickerDeleteDismissButton(callbacks: StickerShelfCallbacks) {
    TextButton(onClick = callbacks.onStickerDeleteDismissed) { Text("Abbrechen") }
}

@Composable
private fun StickerArtwork(
    sticker: ShelfSticker,
    animate: Boolean,
    modifier: Modifier,
) {
    val autoPlayAnimation = rememberSettingsPreference(SettingsStore.ANIMATED_STICKER_AUTOPLAY).value
    // Prefer the animated file, then the poster, then the static file; otherwise show a format pill.
    if (animate && autoPlayAnimation && sticker.isAnimated && sticker.localPath != null) {
        // The !! relies on the localPath null check in the condition above.
        AnimatedWebpArtwork(localPath = sticker.localPath!!, modifier = modifier.fillMaxSize())
    } else if (sticker.posterPath != null) {
        FileArtwork(localPath = sticker.posterPath!!, modifier = modifier.fillMaxSize())
    } else if (animate && sticker.localPath != null && !sticker.isAnimated) {
        FileArtwork(localPath = sticker.localPath!!, modifier = modifier.fillMaxSize())
    } else if (autoPlayAnimation && sticker.isAnimated) {
        KawaiiPill("Animiert", enabled = false, onClick = {})
    } else {
        KawaiiPill("WEBP", enabled = false, onClick = {})
    }
}
