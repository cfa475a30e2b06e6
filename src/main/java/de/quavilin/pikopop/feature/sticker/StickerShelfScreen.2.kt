package de.quavilin.pikopop.feature.sticker

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Each dialog appears when its target in state is non-null. The move and uninstall dialogs do not
 * exclude each other, so both are shown if both targets are set.
 */
@Composable
private fun ShelfDialogs(
    state: StickerShelfUiState,
    callbacks: StickerShelfCallbacks,
) {
    // The confirm slot only cancels, so choosing a room or dismissing are the only ways to end
    // this dialog.
    state.moveTarget?.let { target ->
        AlertDialog(
            onDismissRequest = callbacks.onMoveDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onMoveDismissed) { Text("Abbrechen") }
            },
            title = { Text("Pack verschieben") },
            text = {
                Column(
                    Modifier.verticalScroll(rememberScrollState()),
                ) {
                    Text(ShelfTexts.moveQuestion(target.label), style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Ein Pack wohnt in genau einem Raum. Nach dem Umzug liegt es nur noch dort, und wer den Raum verlässt, hat es nicht mehr.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // Loading is checked before emptiness, so an empty list during a search shows
                    // the searching text rather than the no-chat message.
                    when {
                        state.moveRoomsLoading ->
                            Text("Wird gesucht …", style = MaterialTheme.typography.labelSmall)
                        state.moveRooms.isEmpty() ->
                            Text("In keinem Chat darfst du ein Pack ablegen", style = MaterialTheme.typography.bodySmall)
                        else -> state.moveRooms.forEach { room ->
                            val choose = remember(callbacks, room) {
                                { callbacks.onMoveRoomChosen(room.roomId) }
                            }
                            // The click lambda is remembered per callbacks and room, so
                            // recompositions reuse it until either changes.
                            TextButton(onClick = choose) { Text(room.name) }
                        }
                    }
                }
            },
        )
    }

    state.uninstallTarget?.let { target ->
        AlertDialog(
            onDismissRequest = callbacks.onUninstallDismissed,
            confirmButton = {
                TextButton(onClick = callbacks.onUninstallConfirmed) { Text("Deinstallieren") }
            },
            dismissButton = {
                TextButton(onClick = callbacks.onUninstallDismissed) { Text("Abbrechen") }
            },
            title = { Text("Pack deinstallieren") },
            text = {
                Text(ShelfTexts.uninstallQuestion(target.label))
            },
        )
    }

    // A pending delete takes precedence over the opened sticker.
    state.deleteTarget?.let { pack ->
        StickerDeleteDialog(pack, state.busy, callbacks)
        // Returning skips StickerDialog without clearing openedSticker, so that dialog returns
        // once deleteTarget is cleared.
        return@ShelfDialogs
    }

    state.openedSticker?.let { sticker ->
        StickerDialog(sticker, state.busy, callbacks)
    }
}

@Composable
private fun StickerDialog(
    sticker: OpenedSticker,
    busy: Boolean,
    callbacks: StickerShelfCallbacks,
) {
    val pack = sticker.sticker
    AlertDialog(
        onDismissRequest = callbacks.onStickerClosed,
        confirmButton = { StickerDialogConfirmButton(callbacks) },
        dismissButton = { StickerDialogDismissButton(callbacks, pack) },
        title = { StickerDialogTitle(pack) },
        text = { StickerDialogText(sticker, pack, callbacks, busy) },
    )
}
