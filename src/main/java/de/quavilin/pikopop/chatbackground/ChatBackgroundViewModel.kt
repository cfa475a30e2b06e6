/*
 * Connects the chat-background screen to Android's ViewModel lifecycle. It builds one
 * ChatBackgroundPresenter from the injected preferences, viewModelScope and the saved "roomId"
 * entry, publishes that presenter's state and forwards each action to it unchanged.
 */
package de.quavilin.pikopop.chatbackground

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences
import de.quavilin.pikopop.core.designsystem.ChatPattern
import de.quavilin.pikopop.core.designsystem.ChatSwatch
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Glue layer over [ChatBackgroundPresenter]; the room ID passes through `SavedStateHandle`.
 */
internal class ChatBackgroundViewModel @Inject constructor(
    preferences: ChatBackgroundPreferences,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * The presenter's coroutines run in viewModelScope, so they are cancelled when the ViewModel
     * is cleared; roomId is read once and is null when the saved state has no "roomId" entry.
     */
    private val presenter = ChatBackgroundPresenter(
        preferences = preferences,
        scope = viewModelScope,
        roomId = savedStateHandle["roomId"],
    )

    /**
     * This is the presenter's own StateFlow, so the screen sees its updates directly.
     */
    val state: StateFlow<ChatBackgroundUiState> = presenter.state

    fun onOwnChosen() = presenter.onOwnChosen()

    fun onDefaultChosen() = presenter.onDefaultChosen()

    fun onKindChosen(kind: ChatBackgroundKind) = presenter.onKindChosen(kind)

    fun onPatternChosen(pattern: ChatPattern) = presenter.onPatternChosen(pattern)

    fun onSwatchChosen(swatch: ChatSwatch) = presenter.onSwatchChosen(swatch)

    /**
     * ChatBackgroundCallbacks has only onPhotoRequested, so these three photo steps are reached
     * outside that bundle.
     */
    fun onPhotoPreparing() = presenter.onPhotoPreparing()

    fun onPhotoPicked(path: String) = presenter.onPhotoPicked(path)

    fun onPhotoPickFailed(reason: String) = presenter.onPhotoPickFailed(reason)

    fun onProblemDismissed() = presenter.onProblemDismissed()

    fun onBrightnessChosen(brightness: Float) = presenter.onBrightnessChosen(brightness)

    fun onBlurChosen(blur: Float) = presenter.onBlurChosen(blur)
}
