package de.quavilin.pikopop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.quavilin.pikopop.feature.rooms.NewChatScreen
import de.quavilin.pikopop.feature.rooms.NewChatViewModel

/** Navigation route of the new-chat screen. */
const val NEW_CHAT_ROUTE = "neuer-chat"

/**
 * Entry point for "Neuer Chat". Once the view model reports a room to open, it is marked as
 * handled and passed to [onRoomReady].
 */
@Composable
fun NewChatRoute(
    onBack: () -> Unit,
    onRoomReady: (roomId: String) -> Unit,
) {
    val viewModel: NewChatViewModel = hiltViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Keyed on roomToOpen, so the effect reruns only when that value changes; a null value does
    // nothing.
    LaunchedEffect(state.roomToOpen) {
        val roomId = state.roomToOpen ?: return@LaunchedEffect
        // Marked handled before navigating, so the same room is not opened again if this effect
        // runs anew.
        viewModel.onRoomOpened()
        onRoomReady(roomId)
    }

    NewChatScreen(
        state = state,
        onInputChanged = viewModel::onInputChanged,
        onMatchChosen = viewModel::onMatchChosen,
        onStart = viewModel::onStart,
        onBack = onBack,
    )
}
