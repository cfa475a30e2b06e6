package de.quavilin.pikopop.chatbackground

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import de.quavilin.pikopop.core.media.ChatBackgroundPhotoFactory
import kotlinx.coroutines.launch

const val CHAT_BACKGROUND_ROUTE = "chat-hintergrund"

/**
 * Connects the background editor screen to its view-model and the photo picker: it prunes
 * stored photos that are no longer kept, copies a picked photo into the app's own storage,
 * and shows the editor once a background is known.
 */
@Composable
fun ChatBackgroundRoute(
    onBack: () -> Unit,
) {
    val model: ChatBackgroundViewModel = hiltViewModel()
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Deletes stored photos that are no longer kept
    val keptPhotos = state.keptPhotos
    // Runs again whenever the kept set changes. A null set means it is not yet known, so no file
    // is deleted before then.
    LaunchedEffect(keptPhotos) {
        keptPhotos?.let { kept ->
            ChatBackgroundPhotoFactory.prune(context.filesDir, kept)
        }
    }

    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Marked as preparing before the copy starts, so the screen reflects it while the copy
        // runs.
        model.onPhotoPreparing()
        // The copy runs in the view-model's scope, so a re-created screen (a rotation) still gets
        // its result; leaving the screen clears the view-model and abandons the copy.
        model.viewModelScope.launch {
            val result = ChatBackgroundPhotoFactory.store(
                resolver = context.contentResolver,
                source = uri,
                filesDirectory = context.filesDir,
                cacheDirectory = context.cacheDir,
            )
            // A fixed message is used when the error carries none.
            result
                .onSuccess { file -> model.onPhotoPicked(file.absolutePath) }
                .onFailure { error ->
                    model.onPhotoPickFailed(
                        error.message ?: "Das Foto konnte nicht als Hintergrund gelesen werden.",
                    )
                }
        }
    }

    // Nothing is shown until the background is known. The prune effect and the picker are set up
    // above this return, so both are registered even while the background is still null.
    val background = state.background ?: return
    ChatBackgroundScreen(
        background = background,
        roomScoped = state.roomScoped,
        followsDefault = state.followsDefault,
        preparing = state.preparing,
        problem = state.problem,
        callbacks =
            ChatBackgroundCallbacks(
                onOwnChosen = model::onOwnChosen,
                onDefaultChosen = model::onDefaultChosen,
                onKindChosen = model::onKindChosen,
                onPatternChosen = model::onPatternChosen,
                onSwatchChosen = model::onSwatchChosen,
                onPhotoRequested = {
                    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                onBrightnessChosen = model::onBrightnessChosen,
                onBlurChosen = model::onBlurChosen,
                onProblemDismissed = model::onProblemDismissed,
                onBack = onBack,
            ),
        modifier = Modifier.safeDrawingPadding(),
    )
}
