package de.quavilin.pikopop.chatbackground

import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences
import de.quavilin.pikopop.core.designsystem.ChatPattern
import de.quavilin.pikopop.core.designsystem.ChatPhoto
import de.quavilin.pikopop.core.designsystem.ChatSwatch
import de.quavilin.pikopop.core.designsystem.RoomChatBackground
import de.quavilin.pikopop.core.designsystem.inRoom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The chat background — one presenter for the kind, pattern, swatch and photo,
 * either of a single room or of the default.
 *
 * It pushes its state through a `StateFlow`.
 */
class ChatBackgroundPresenter(
    private val preferences: ChatBackgroundPreferences,
    private val scope: CoroutineScope,
    private val roomId: String?,
) {
    /**
     * Fixed at construction, because roomId never changes.
     */
    private val states = MutableStateFlow(ChatBackgroundUiState(roomScoped = roomId != null))

    val state: StateFlow<ChatBackgroundUiState> = states.asStateFlow()

    init {
        scope.launch {
            // Without a room the default background is shown, which always follows itself.
            val shown = if (roomId == null) preferences.background().map { RoomChatBackground(it, it) }
            else preferences.inRoom(roomId)
            shown.collect { background ->
                states.update {
                    // Each collector copies in only its own fields, so the background and
                    // photo-path streams never overwrite each other's part of the state.
                    it.copy(
                        background = background.shown,
                        followsDefault = background.followsDefault,
                    )
                }
            }
        }
        // These are separate coroutines, so a slow background stream never holds back the photo
        // list.
        scope.launch {
            preferences.photoPaths().collect { photos ->
                states.update { it.copy(keptPhotos = photos) }
            }
        }
    }

    /** Makes this room keep its own background instead of following the default. */
    fun onOwnChosen() {
        val roomId = roomId ?: return
        // The identity transform leaves the background's values as they are; the room write itself
        // is what gives the room its own entry, so it stops following the default.
        scope.launch { preferences.updateRoom(roomId) { it } }
    }

    fun onDefaultChosen() {
        // Without a room there is nothing to forget, so this does nothing.
        val roomId = roomId ?: return
        scope.launch { preferences.forgetRoom(roomId) }
    }

    /** Pick the main mode. Does not touch the pattern, swatch or photo. */
    fun onKindChosen(kind: ChatBackgroundKind) = store { it.copy(kind = kind) }

    /** Pick a preset pattern. Switches the kind along with it. */
    fun onPatternChosen(pattern: ChatPattern) =
        store { it.copy(kind = ChatBackgroundKind.Pattern, pattern = pattern) }

    /** Pick a preset swatch. Leaves the kind as it is. */
    fun onSwatchChosen(swatch: ChatSwatch) =
        store { it.copy(swatch = swatch) }

    /** Marks a photo as being prepared and clears any earlier problem. */
    fun onPhotoPreparing() {
        states.update { it.copy(preparing = true, problem = null) }
    }

    /** The picker handed us a file at [path]; it becomes the photo background. */
    fun onPhotoPicked(path: String) {
        // Loading and problem live only in the UI state and are cleared right away. The chosen
        // photo is persisted, and appears in the state later.
        states.update { it.copy(preparing = false, problem = null) }
        store { it.copy(kind = ChatBackgroundKind.Photo, photo = ChatPhoto(path)) }
    }

    /** The picker closed without a usable photo; [reason] becomes the shown problem. */
    fun onPhotoPickFailed(reason: String) {
        states.update { it.copy(preparing = false, problem = reason) }
    }

    fun onProblemDismissed() {
        states.update { it.copy(problem = null) }
    }

    /** Update the brightness of the current photo, if there is one. */
    fun onBrightnessChosen(brightness: Float) =
        store { it.copy(photo = it.photo?.tuned(brightness = brightness)) }

    /** Update the blur of the current photo. See [onBrightnessChosen]. */
    fun onBlurChosen(blur: Float) =
        store { it.copy(photo = it.photo?.tuned(blur = blur)) }

    /**
     * Apply a change to the background — the room's own when this is a room, or the
     * default otherwise.
     */
    private fun store(transform: (ChatBackground) -> ChatBackground) {
        // Fire-and-forget. The state does not change here; the new background arrives only when
        // the preferences flow emits it to the first collector in init.
        scope.launch {
            if (roomId == null) preferences.update(transform)
            else preferences.updateRoom(roomId, transform)
        }
    }
}
